/*
 * Hashes a string to the 32-character lowercase hexadecimal MD5 of its UTF-8 bytes.
 */
package com.evrorio.bxddbroker.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5Utils {

    /**
     * @return 32位小写十六进制的MD5值，str为null时按空串计算
     */
    public static String MD5(String str) {
        if (str == null) {
            str = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff turns negative bytes into 0 to 255. Single-digit results get a
                // leading zero, so byte 0x0a becomes "0a" and every byte gives exactly two
                // characters.
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are wrapped unchecked. Every Java platform must support MD5
            // and UTF-8, so neither path is expected in practice.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
