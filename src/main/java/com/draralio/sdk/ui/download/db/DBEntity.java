package com.draralio.sdk.ui.download.db;

/**
 * One row of the download table: the downloaded app and its state (1001 downloaded, 1002
 * installed, 1003 active). urlData holds the ad's ExtraData.Download as JSON.
 */
public class DBEntity {
    private String url;
    private String appName;
    private String packageName;
    /**
     * The state is 0 until setState, which is none of 1001, 1002 or 1003.
     */
    private int state;
    private String urlData;
    private long installTime;
    private String apkPath;
    /**
     * Checks made so far for the app running (YLAdDownloadService.checkRunning); not stored.
     */
    public int count;

    /**
     * The accessors do no checks; null values pass through as given.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrlData() {
        return urlData;
    }

    public void setUrlData(String urlData) {
        this.urlData = urlData;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }
}
