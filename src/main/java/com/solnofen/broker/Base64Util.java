package com.solnofen.broker;

import android.util.Base64;

public class Base64Util {

    public static String encode(byte[] data) {

        if (data == null) {
            return "";
        }
        // NO_WRAP keeps the output on one line with no trailing newline. Null input yields an
        // empty string.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    // Returns null when the text is not Base64.
    public static byte[] decode(String str) {

        // android.util.Base64 skips characters outside the alphabet, so plain text is refused here.
        if (str == null || !str.matches("[A-Za-z0-9+/=\\s]*")) {
            return null;
        }
        try {
            return Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
