/*
 * Encrypts and decrypts byte arrays with Triple DES in ECB mode with PKCS5 padding, using a key
 * fixed in the class. Both directions go through doFinal, which builds a new Cipher for each call
 * and returns null for null input or on any exception.
 */
package com.solnofen.broker;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DES3Utils {

    private static final String ALGORITHM = "DESede";

    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    // 24-byte 3DES key
    private static final byte[] KEY = "EvrorioBxddBroker3DesKey".getBytes();

    public static byte[] encryptMode(byte[] src) {

        return doFinal(Cipher.ENCRYPT_MODE, src);
    }

    // Returns null when the data cannot be decrypted.
    public static byte[] decryptMode(byte[] src) {

        return doFinal(Cipher.DECRYPT_MODE, src);
    }

    private static byte[] doFinal(int mode, byte[] src) {

        if (src == null) {
            return null;
        }
        try {
            SecretKey key = new SecretKeySpec(KEY, ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key);
            return cipher.doFinal(src);
        } catch (Exception e) {
            return null;
        }
    }
}
