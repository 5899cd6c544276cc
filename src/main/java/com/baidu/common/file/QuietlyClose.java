/*
 * Closes a stream, reader or channel without throwing: a null argument is ignored and an
 * IOException from close is only logged.
 */
package com.baidu.common.file;

import com.baidu.common.log.BDLog;

import java.io.Closeable;
import java.io.IOException;

public final class QuietlyClose {
    private static final String TAG = "QuietlyClose";

    private QuietlyClose() {
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            BDLog.w(TAG, e.toString());
        }
    }
}
