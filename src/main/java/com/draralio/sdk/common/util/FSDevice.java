/*
 * Gathers client, device and network facts from Android system services, grouped into static
 * nested classes that share the granted helper for permission checks. The readers guarded by a
 * permission check it first and return an empty value ("", 0 or null, depending on the method)
 * when it is missing; the phone readers also catch SecurityException. Client alone holds state:
 * static keys set once and read later from anywhere in the process.
 */
package com.draralio.sdk.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the SDK sends about the client, the device and its network. Values the app may not read
 * (no permission, no such hardware) come back empty rather than throwing.
 */
public class FSDevice {

    /**
     * checkCallingOrSelfPermission passes if this app holds the permission, or, inside an IPC
     * call, the calling process does.
     */
    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The SDK client: the keys YLInit was built with, and the host app.
     */
    public static class Client {
        /**
         * Static, so the values are process-wide and null (or 0) until their setters run.
         */
        private static String sAccessKey;
        private static String sAccessToken;
        private static int sWebStyle;

        public static void setAccessKey(String accessKey) {
            sAccessKey = accessKey;
        }

        public static String getAccessKey() {
            return sAccessKey;
        }

        public static void setAccessTokey(String accessToken) {
            sAccessToken = accessToken;
        }

        public static String getAccessToken() {
            return sAccessToken;
        }

        public static void setWebStyle(int webStyle) {
            sWebStyle = webStyle;
        }

        /**
         * The label as the package manager resolves it for this app; a null label becomes "".
         */
        public static String getAppName(Context context) {
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
            return label == null ? "" : label.toString();
        }
    }

    public static class Wifi {

        @SuppressLint("HardwareIds")
        public static String getMacAddress(Context context) {
            WifiInfo info = getWifiInfo(context);
            // "" when getWifiInfo gives null, else whatever address the system reports.
            return info == null ? "" : info.getMacAddress();
        }

        public static WifiInfo getWifiInfo(Context context) {
            // Returns null rather than "" when ACCESS_WIFI_STATE is missing or no WifiManager
            // exists; the application context is used for WIFI_SERVICE.
            if (!granted(context, Manifest.permission.ACCESS_WIFI_STATE)) return null;
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        }

        /**
         * 0 none, 1 wifi, 2 mobile, 3 other.
         */
        public static int getConnectType(Context context) {
            // 0 without ACCESS_NETWORK_STATE, the same as having no connection.
            if (!granted(context, Manifest.permission.ACCESS_NETWORK_STATE)) return 0;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Example: a network that is still connecting gives 0; a connected Ethernet network
            // falls through to 3.
            if (info == null || !info.isConnected()) return 0;
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) return 2;
            return 3;
        }

        public static String getUserAgent(Context context) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (RuntimeException e) {
                // Used when getDefaultUserAgent throws, for instance with no usable WebView; "" if
                // the JVM property is unset.
                return System.getProperty("http.agent", "");
            }
        }
    }

    public static class OS {

        @SuppressLint("HardwareIds")
        public static String getAndroidID(Context context) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // "" when the setting holds no value.
            return id == null ? "" : id;
        }

        public static String getBrand() {
            return Build.BRAND;
        }

        public static String getModel() {
            return Build.MODEL;
        }

        /**
         * The user-visible release string as the build reports it, not the API level.
         */
        public static String getVersion() {
            return Build.VERSION.RELEASE;
        }
    }

    public static class Network {

        /**
         * 0 unknown, else the SIM operator code (mcc+mnc) as a number, e.g. 46000.
         */
        public static int getTelecom(Context context) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getSimOperator();
            try {
                // Parsed as a whole number: "310260" gives 310260, a leading zero is lost, and
                // null, empty or non-digit text gives 0.
                return operator == null || operator.isEmpty() ? 0 : Integer.parseInt(operator);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public static String getCountryZipCode(Context context) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = tm == null ? null : tm.getSimCountryIso();
            // Example: a SIM country of "de" becomes "DE"; no TelephonyManager or no value gives
            // "".
            return iso == null ? "" : iso.toUpperCase();
        }

        /**
         * The first global IPv6 address of an interface that is up, or "".
         */
        public static String getIPV6Address() {
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!ni.isUp() || ni.isLoopback()) continue;
                    for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                        // fe80:: link-local and ::1 loopback addresses are passed over, as are all
                        // IPv4 ones.
                        if (address instanceof Inet6Address && !address.isLinkLocalAddress() && !address.isLoopbackAddress()) {
                            String host = address.getHostAddress();
                            int scope = host.indexOf('%');
                            // The zone suffix is cut: "2001:db8::1%wlan0" becomes "2001:db8::1".
                            return scope < 0 ? host : host.substring(0, scope);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while listing interfaces is logged and ends the search with "".
                FSLogcat.e("FSDevice", "ipv6: " + e.getMessage());
            }
            return "";
        }
    }

    /**
     * Phone identifiers: they need READ_PHONE_STATE, and newer systems refuse them to apps
     * altogether, which gives "".
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static class Dev {

        public static String getDeviceID(Context context) {
            TelephonyManager tm = phone(context);
            // phone returns null without READ_PHONE_STATE, which gives "" before the system is
            // asked at all.
            try {
                return tm == null ? "" : nonNull(tm.getDeviceId());
            } catch (SecurityException e) {
                return "";
            }
        }

        public static String getIMSI(Context context) {
            TelephonyManager tm = phone(context);
            try {
                return tm == null ? "" : nonNull(tm.getSubscriberId());
            } catch (SecurityException e) {
                return "";
            }
        }

        public static String getSimID(Context context) {
            TelephonyManager tm = phone(context);
            try {
                return tm == null ? "" : nonNull(tm.getSimSerialNumber());
            } catch (SecurityException e) {
                return "";
            }
        }

        /**
         * True when an su binary is on one of the usual paths.
         */
        public static boolean isRoot() {
            String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
            for (String path : paths) {
                // Existence of the file is enough; it is not run or checked for permissions, and
                // other locations are not searched.
                if (new File(path).exists()) return true;
            }
            return false;
        }

        private static TelephonyManager phone(Context context) {
            // Shared by the three identifier readers, so the permission check lives in one place.
            if (!granted(context, Manifest.permission.READ_PHONE_STATE)) return null;
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        private static String nonNull(String s) {
            // Turns an absent identifier into "" so callers of Dev never see null.
            return s == null ? "" : s;
        }
    }

    public static class ApplicationInfos {

        public static String getPackageName(Context context) {
            return context.getPackageName();
        }

        public static String getCurrentVersionName(Context context) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // versionName itself may be null if the manifest sets none.
                return info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // Unlike most readers here this returns null, not "", when the package lookup
                // fails.
                return null;
            }
        }
    }
}
