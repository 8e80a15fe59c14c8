/*
 * Collects SDK settings on one shared instance through chained setters, then build() validates
 * them and starts the SDK's subsystems. Callers must set the application, access key and access
 * token before build(). check() rejects a missing application, an empty key or token, or a call
 * from any process other than the one named after the package; it logs the reason and build()
 * returns without setting hasInit. On success, build() hands the application to BaseApp, FSUdid,
 * Preference, YLReport and NFSDevice, and copies key, token and web style into FSDevice.Client. It
 * then defaults the prid, initialises Net and sets hasInit.
 */
package com.draralio.sdk;

import android.app.Application;
import android.text.TextUtils;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.common.util.FSUdid;
import com.draralio.sdk.common.util.NFSDevice;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.net.Net;
import com.draralio.sdk.report.YLReport;

public class YLInit {


    public static final String TAG = "YLSDK.YLInit";
    /**
     * Set true only at the end of a successful build(), and nothing here resets it; it is a plain
     * static, not volatile.
     */
    public static boolean hasInit = false;
    //流量的ak、token
    private String mAccessKey;
    private String mAccessToken;


    private String mSDKVersion = "2.0.0.4";
    private Application mApplication;
    private int mWebStyle;


    /**
     * Null until setPrid or build(); build() replaces a null or empty value with "1".
     */
    private String mPrid;
    //是否在分享链接追加默认渠道号
    private boolean appendSharePa = true;

    /**
     * Double-checked locking: the outer test avoids the lock once the instance exists, and the
     * inner test stops two threads that both saw null from creating two instances; this relies on
     * mInstance being volatile.
     */
    public static YLInit getInstance() {
        if (mInstance == null) {
            synchronized (YLInit.class) {
                if (mInstance == null) {
                    mInstance = new YLInit();
                }
            }
        }
        return mInstance;
    }

    private YLInit() {
    }

    private static volatile YLInit mInstance = null;

    public YLInit setAccessKey(String accessKey) {
        this.mAccessKey = accessKey;
        return this;
    }


    public YLInit setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
        return this;
    }

    public YLInit setApplication(Application application) {
        mApplication = application;
        return this;
    }

    /**
     * Only stored here, defaulting to true; other code reads it through isAppendSharePa.
     */
    public YLInit appendSharePa(boolean append) {
        this.appendSharePa = append;
        return this;
    }
    public boolean isAppendSharePa() {
        return appendSharePa;
    }

    public YLInit setWebStyle(int style) {
        mWebStyle = style;
        return this;
    }


    /**
     * A failed check returns silently apart from the log line, so hasInit is the only way for
     * callers to tell success from failure.
     */
    public void build() {
        if (!check()) {
            return;
        }
        BaseApp.init(mApplication);
        FSUdid.getInstance().init(mApplication);
        Preference.instance().init(mApplication);
        FSDevice.Client.setAccessKey(mAccessKey);
        FSDevice.Client.setAccessTokey(mAccessToken);
        FSDevice.Client.setWebStyle(mWebStyle);
        // After a successful build, getPrid never returns null or empty unless setPrid is called
        // again.
        if (TextUtils.isEmpty(mPrid)) {
            mPrid = "1";
        }

        Net.getInstance().init();
        YLReport.instance().init(mApplication);
        NFSDevice.initAID(mApplication);
        FSLogcat.e(TAG, "draralio sdk init success ! " + getSdkVersion());
        hasInit = true;
    }


    public String getSdkVersion() {
        return mSDKVersion;
    }

    public String getPrid() {
        return mPrid;
    }


    public YLInit setPrid(String prid) {
        mPrid = prid;
        return this;
    }

    /**
     * The first failing condition wins, so if both key and token are empty only the missing key is
     * logged.
     */
    private boolean check() {
        if (mApplication == null) {
            FSLogcat.e(TAG, "draralio sdk must set application context !!!!!!!");
            return false;
        }
        if (TextUtils.isEmpty(mAccessKey)) {
            FSLogcat.e(TAG, "draralio sdk must set accessKey !!!!!!!");
            return false;
        }
        if (TextUtils.isEmpty(mAccessToken)) {
            FSLogcat.e(TAG, "draralio sdk must set accessToken !!!!!!!");
            return false;
        }
        if (!checkProcess()) {
            return false;
        }
        return true;
    }

    /**
     * mApplication is non-null here because check() tests it first. Any other process of the app
     * has a different name, for example one with a ":" suffix, and is rejected. A null process
     * name also fails the equals test.
     */
    private boolean checkProcess() {
        int pid = android.os.Process.myPid();
        String processName = FSString.getProcessName(mApplication, pid);
        if (!mApplication.getPackageName().equals(processName)) {
            FSLogcat.e(TAG, "draralio sdk must call in main process !!!!!!!");
            return false;
        }
        return true;
    }


}
