/*
 * Turns a string into the lower-case hex text of the MD5 digest of its UTF-8 bytes, so any
 * non-null input gives 32 hex characters.
 */
package com.draralio.sdk.common.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FSDigest {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" for null.
     */
    public static String md5(String text) {
        if (text == null) return "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff reads each byte as 0 to 255, so byte -1 prints as "ff" and not
                // as a sign-extended "ffffffff"; %02x keeps the leading zero, so 10 prints as
                // "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
