package nl.beldelix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncoderHandler {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the whole buffer as 32 lower-case hex digits.
     */
    public static String md5ByBuffer(byte[] buffer) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
