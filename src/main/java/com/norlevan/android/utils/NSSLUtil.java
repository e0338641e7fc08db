/*
 * Certificate helpers. One method builds a TLS 1.2 socket factory that trusts the CA certificate
 * read from a stream, another returns a certificate's public key as Base64 text, and two wrap
 * Android Base64 with DEFAULT flags. Both certificate methods parse one X.509 certificate and
 * leave closing the stream to the caller.
 */
package com.norlevan.android.utils;

import android.util.Base64;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class NSSLUtil {
    public static SSLSocketFactory getSSLSocktet(InputStream certInputStream) throws Exception {
        X509Certificate cert = null;

        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        cert = (X509Certificate) certificateFactory.generateCertificate(certInputStream);

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty in-memory store, which is needed before
        // setCertificateEntry can add the single trust anchor.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca-certificate", cert);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        // Null key managers mean no client certificate is offered, and the trust managers accept
        // only server chains that lead to the loaded certificate.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
        return sslContext.getSocketFactory();
    }

    /**
     * 将字节数组进行Base64编码
     *
     * @param srcData 表示原始字节数组。
     * @return 经过Base64编码后的字节数组。
     */
    public static byte[] base64Encode(byte srcData[]) {
        byte[] encodedData = Base64.encode(srcData,
                Base64.DEFAULT);
        return encodedData;
    }

    /**
     * 将经过base64编码的字节数组进行解码
     */
    public static byte[] base64Decode(byte srcData[]) {
        byte[] decodedData = Base64.decode(srcData,
                Base64.DEFAULT);
        return decodedData;
    }

    /**
     * 获取X509证书公钥
     *
     * @param certInputStream 证书输入流
     * @return Base64编码的公钥
     * @throws CertificateException
     */
    public static String getPublicKey(InputStream certInputStream) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(certInputStream);
        PublicKey pubkey = cert.getPublicKey();
        // getEncoded gives the DER X.509 SubjectPublicKeyInfo bytes; Base64.DEFAULT wraps lines at
        // 76 characters and ends with a newline, so the returned string contains line breaks.
        return new String(base64Encode(pubkey.getEncoded()));
    }
}
