/*
 * Turns strings or bytes into printable text by encrypting with DES3Utils and then
 * Base64-encoding. Decoding reverses both steps, and keeps the original text when decoding or
 * decryption yields nothing.
 */
package com.solnofen.broker;

import android.text.TextUtils;

public class EncryptionHelper {
    
    public static final String encodeString(String plainText) {
        
        // A null string encodes to an empty string; getBytes uses the platform default charset.
        return plainText != null ? encodeString(plainText.getBytes()) : "";
    }
    
    public static final String encodeString(byte[] plainTextData) {
        
        return Base64Util.encode(DES3Utils.encryptMode(plainTextData));
    }
    
    // Falls back to the input when it cannot be decrypted; all whitespace is stripped from the result.
    public static final String decodeString(String cipherText) {
        
        if (!TextUtils.isEmpty(cipherText)) {
            
            byte[] decode = Base64Util.decode(cipherText);
            // The input is replaced only when both Base64 decoding and decryption return bytes.
            if (decode != null && DES3Utils.decryptMode(decode) != null)
                cipherText = new String(DES3Utils.decryptMode(decode));
        }
        
        return cipherText.replaceAll("\\r", "").replaceAll("\\n", "").replaceAll("\\s", "");
    }
}
