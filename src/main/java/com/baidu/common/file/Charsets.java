/*
 * Charset helpers for IOUtils.
 */
package com.baidu.common.file;

import java.nio.charset.Charset;

public final class Charsets {

    private Charsets() {
    }

    /**
     * Returns the given charset, or the platform default when it is null.
     */
    public static Charset toCharset(Charset charset) {
        return charset == null ? Charset.defaultCharset() : charset;
    }
}
