/*
 * Downloads a URL to a save path through HttpClient when OkHttp classes can be loaded, otherwise
 * through HttpUtil, and returns whether it succeeded.
 */
package com.baidu.common.network;

import com.baidu.common.log.BDLog;

import java.io.File;

/**
 * 简单下载的助手类
 */
public class SimpleDownloader {
    private static final String TAG = "SimpleDownloader";


    /**
     * okhttp是一个依赖库，所以不一定会打包进来。因此，我们要先判断一下是否可以使用okhttp
     * 这里通过反射的方式读取okhttp中的Request，来感知okhttp是否存在。
     * 如果okhttp存在，那么就使用okhttp，否则就使用传统的HttpURLConnection
     */
    public static boolean download(String url, String SavePath, File tempFile) {
        boolean bRet = false;
        try {
            Class.forName("okhttp3.Request");
            bRet = HttpClient.instance.download(url, SavePath, tempFile);
        } catch (Exception e) {
            BDLog.i(TAG, "degrade to httpurlconnection downloader");
            bRet = HttpUtil.download(url, SavePath, tempFile);
        }
        return bRet;
    }
}
