/*
 * Formats numbers for display: counts from ten thousand on in units of ten thousand, and seconds
 * as clock text through FSString.
 */
package com.draralio.sdk.common.util;

public class YLMathUtil {

    /**
     * Counts from 10000 on in "w" with the thousands digit, truncated: 9999 "9999", 21500 "2.1w",
     * 20999 "2w".
     */
    public static String toRoundString(int num) {
        if (num < 10000) {
            return num + "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(num / 10000);
        // num / 1000 % 10 picks the thousands digit, e.g. 123456 gives 12 then 3, so "12.3w". A
        // zero digit drops the decimal part.
        if ((num / 1000 % 10) != 0) {
            builder.append(".").append(num / 1000 % 10);
        }
        return builder.append("w").toString();
    }

    public static String secondTimeToString(int seconds) {
        return FSString.formatDuration(seconds);
    }
}
