package com.draralio.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FSString {

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on; e.g. 75 gives "01:15", 3675 "1:01:15".
     */
    public static String formatDuration(long seconds) {
        // Negative input prints as "00:00".
        if (seconds < 0) seconds = 0;
        long h = seconds / 3600;
        // These are the minutes left within the hour. For 3675, 3675 % 3600 = 75, then 75 / 60 =
        // 1.
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        // Minutes are not capped at 59 when there are no hours. With an hour they always are, e.g.
        // 3600 gives "1:00:00".
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Bytes in the largest unit below 1024 of it, one decimal; e.g. 1536 gives "1.5KB".
     */
    public static String getFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // The loop stops at GB, so anything larger stays in GB; 2 TB prints "2048.0GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Values under 1024 print as whole bytes without a decimal, e.g. 512 gives "512B".
        // Negative sizes also land here.
        return unit == 0 ? size + units[0] : String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /**
     * A MAC address as six colon-separated pairs whatever separators it came with.
     */
    public static String getFormatedMac(String mac) {
        if (mac == null) return null;
        // Every non-hex character is dropped, so "AA-BB-CC-DD-EE-FF" and "aabb.ccdd.eeff" both
        // reduce to 12 digits.
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "");
        // Input without exactly 12 hex digits comes back unchanged. The letter case is kept in
        // either case.
        if (hex.length() != 12) return mac;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) builder.append(':');
            builder.append(hex, i, i + 2);
        }
        return builder.toString();
    }

    /**
     * The name of the process with that pid, or null when it is not one of this app's.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Either the service or the list can be null. Both cases give null, the same as when no
        // process matches.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return null;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null) return null;
        // The result is a new map with keys in ascending String order. The caller's map is not
        // changed.
        return new TreeMap<>(map);
    }

    /**
     * "k1=v1&k2=v2" in the map's order.
     */
    public static String Map2String(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        // Null gives "", the same as an empty map.
        if (map == null) return "";
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (builder.length() > 0) builder.append('&');
            // Keys and values are not escaped, and a null value appears as "null".
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
