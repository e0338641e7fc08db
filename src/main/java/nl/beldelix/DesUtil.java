package nl.beldelix;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of the HTTP envelope. The key text's first 8 UTF-8 bytes are the key;
 * a shorter key throws.
 */
public class DesUtil {
    private static final String def_transformation = "DES/ECB/PKCS5Padding";

    public static byte[] encrypt(String key, byte[] data) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(String key, byte[] data) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] doFinal(int mode, String key, byte[] data) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance(def_transformation);
        cipher.init(mode, secretKey);
        return cipher.doFinal(data);
    }
}
