/*
 * Decodes standard-alphabet Base64 text to bytes, using Android's Base64 with default flags.
 */
package com.calrolio.util.codec;

import android.util.Base64;

/**
 * Base64 解码（标准字母表）
 */
public class Base64Util {

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
