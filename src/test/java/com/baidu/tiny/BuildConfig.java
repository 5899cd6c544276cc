package com.baidu.tiny;

/** The tiny host's generated BuildConfig, read by Utility through reflection. */
public final class BuildConfig {
    public static String SDK_CHANNEL;
}
