/*
 * Holds one process-wide app type and a Request of three URL strings in a lazily created single
 * instance. init sets both values once and ignores later calls, while the setters replace either
 * value at any time.
 */
package com.draralio.sdk.common;

public class AppInfo {
    private static AppInfo _instance;

    public static AppInfo instance() {
        // The check outside the lock skips locking once an instance exists. The second check
        // inside the lock stops two racing first callers from building two instances.
        if (_instance == null) {
            synchronized (AppInfo.class) {
                if (_instance == null) {
                    _instance = new AppInfo();
                }
            }
        }
        return _instance;
    }

    private boolean mInited;
    private String mType;
    private Request mRequest;

    private AppInfo() {

    }

    public void init(String type, Request request) {
        // Only the first call takes effect, even if it passed null values.
        if (mInited) {
            return;
        }
        mInited = true;
        this.mType = type;
        this.mRequest = request;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public Request getRequest() {
        return mRequest;
    }

    public void setRequest(Request request) {
        this.mRequest = request;
    }

    public static class Request {

        private String normalUrl;
        private String impUrl;
        private String checkUrl;

        public Request() {
        }

        public String getNormalUrl() {
            return normalUrl;
        }

        public void setNormalUrl(String normalUrl) {
            this.normalUrl = normalUrl;
        }

        public String getImpUrl() {
            return impUrl;
        }

        public void setImpUrl(String impUrl) {
            this.impUrl = impUrl;
        }

        public String getCheckUrl() {
            return checkUrl;
        }

        public void setCheckUrl(String checkUrl) {
            this.checkUrl = checkUrl;
        }
    }
}
