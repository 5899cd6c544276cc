package com.baidu.crabsdk.lite;

/**
 * Told the outcome of CrabLite.uploadLogs, on the uploader's thread (or at once when the file is
 * missing).
 */
public interface OnUploadFilesCallback {

    /**
     * @param success whether the upload server took the file (HTTP 2xx)
     * @param message "ok", or why it failed
     */
    void onResult(boolean success, String message);
}
