package com.solnofen.broker;

import android.util.Base64;

public class Base64Util {

    public static String encode(byte[] data) {

        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    // Returns null when the text is not Base64.
    public static byte[] decode(String str) {

        if (str == null) {
            return null;
        }
        try {
            return Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
