/*
 * Downloads through HttpURLConnection, for builds that carry no OkHttp: the body of a successful
 * GET goes into the temp file, which then becomes the file at the save path. Any failure returns
 * false and leaves no file at the save path.
 */
package com.baidu.common.network;

import com.baidu.common.file.IOUtils;
import com.baidu.common.file.QuietlyClose;
import com.baidu.common.log.BDLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static final int TIMEOUT = 15 * 1000;

    private HttpUtil() {
    }

    public static boolean download(String url, String savePath, File tempFile) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                BDLog.w(TAG, "download failed, status " + code);
                return false;
            }
            in = connection.getInputStream();
            return save(in, savePath, tempFile);
        } catch (IOException e) {
            BDLog.w(TAG, e.toString());
            return false;
        } finally {
            QuietlyClose.close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Writes the stream into the temp file, then moves it to the save path, replacing any file
     * there.
     */
    static boolean save(InputStream in, String savePath, File tempFile) throws IOException {
        OutputStream out = new FileOutputStream(tempFile);
        try {
            IOUtils.copy(in, out);
        } finally {
            QuietlyClose.close(out);
        }
        File target = new File(savePath);
        if (target.exists() && !target.delete()) {
            return false;
        }
        return tempFile.renameTo(target);
    }
}
