/*
 * Derives a key by reading three strings as US-ASCII bytes, interleaving them byte by byte, and
 * passing the combined buffer to EncoderHandler.md5ByBuffer, whose result is returned.
 */
package com.norlevan.android.utils;

import java.io.UnsupportedEncodingException;

import nl.beldelix.EncoderHandler;

public class NTokenUtils {
    public static final String def_charset_name = "US-ASCII";

    public static String encodeKey(String part1, String part2, String part3) throws UnsupportedEncodingException {
        byte[] b1 = part1.getBytes(def_charset_name);
        byte[] b2 = part2.getBytes(def_charset_name);
        byte[] b3 = part3.getBytes(def_charset_name);
        byte[] b = new byte[b1.length + b2.length + b3.length];
        int index = 0;
        // Shorter parts drop out once exhausted: parts ab, XYZ and 1 interleave to aX1bYZ, filling
        // all 6 bytes of b.
        int lenmax = Math.max(Math.max(b1.length, b2.length), b3.length);
        // interleave the bytes of the three parts
        for (int i = 0; i < lenmax; i++) {
            if (b1.length > i) {
                b[index] = (byte) b1[i];
                index++;
            }
            if (b2.length > i) {
                b[index] = (byte) b2[i];
                index++;
            }
            if (b3.length > i) {
                b[index] = (byte) b3[i];
                index++;
            }
        }
        return EncoderHandler.md5ByBuffer(b);
    }
}
