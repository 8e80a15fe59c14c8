// Stands in for the Baidu ad SDK's native request settings (com.baidu.mobad.feeds.RequestParameters).
package com.baidu.mobad.feeds;

public class RequestParameters {

    private RequestParameters() {
    }

    public static class Builder {

        /**
         * Whether app downloads ask first: no app is downloaded here.
         */
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
