package com.baidu.crabsdk.lite.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 传给native层的数据编码: UTF-8 bytes of the text, in base64 without line breaks.
 */
public class Codec {

    public static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
