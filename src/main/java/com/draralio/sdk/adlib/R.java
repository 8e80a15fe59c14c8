package com.draralio.sdk.adlib;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131689533;

        private string() {
        }
    }
}
