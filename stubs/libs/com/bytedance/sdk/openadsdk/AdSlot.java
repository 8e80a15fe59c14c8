// Stands in for the Toutiao ad SDK's ad request (com.bytedance.sdk.openadsdk.AdSlot).
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private final String mCodeId;
    private final float mExpressWidth;
    private final float mExpressHeight;

    private AdSlot(Builder builder) {
        mCodeId = builder.mCodeId;
        mExpressWidth = builder.mExpressWidth;
        mExpressHeight = builder.mExpressHeight;
    }

    String getCodeId() {
        return mCodeId;
    }

    float getExpressWidth() {
        return mExpressWidth;
    }

    float getExpressHeight() {
        return mExpressHeight;
    }

    /**
     * One ad is answered whatever the count; the image size, deep link and media extra only
     * shape real creatives, which are not here.
     */
    public static class Builder {
        private String mCodeId;
        private float mExpressWidth;
        private float mExpressHeight;

        public Builder setCodeId(String codeId) {
            mCodeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            mExpressWidth = width;
            mExpressHeight = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
