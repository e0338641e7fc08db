package nl.beldelix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with keys given as Base64 text (PKCS#8 for private keys). The Base64 work goes through the
 * registered Base64ExtendsMethod, so the platform supplies it.
 */
public class RSAUtils {
    public interface Base64ExtendsMethod {
        byte[] base64Encode(byte[] buffer);

        byte[] base64Decode(byte[] buffer);
    }

    private static Base64ExtendsMethod base64ExtendsMethod;
    private static String transformation = "RSA/ECB/PKCS1Padding";

    public static void setBase64ExtendsMethod(Base64ExtendsMethod method) {
        base64ExtendsMethod = method;
    }

    /**
     * Sets the cipher transformation used from now on (Android's default RSA differs from Java's).
     */
    public static void initAndroid(String cipherTransformation) {
        transformation = cipherTransformation;
    }

    /**
     * Decrypts block by block, one key-size block at a time.
     */
    public static byte[] decryptByPrivateKey(byte[] data, String privateKey) throws Exception {
        byte[] keyBytes = base64ExtendsMethod.base64Decode(privateKey.getBytes(StandardCharsets.US_ASCII));
        RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key);
        int blockSize = (key.getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
