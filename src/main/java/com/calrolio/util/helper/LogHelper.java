/*
 * Base64-encodes request JSON from its UTF-8 bytes, and writes debug lines through the Logger
 * library.
 */
package com.calrolio.util.helper;

import android.util.Base64;

import com.orhanobut.logger.Logger;

import java.nio.charset.Charset;

/**
 * 请求体编码与日志输出
 */
public class LogHelper {

    /**
     * 请求的 JSON 按 UTF-8 编码后转成 Base64（无换行），服务端解码后得到原 JSON
     */
    public static String encode(String json) {
        // NO_WRAP keeps the whole result on one line, with no newlines inside it.
        return Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 输出一行日志
     */
    public static void log(String message) {
        Logger.d(message);
    }
}
