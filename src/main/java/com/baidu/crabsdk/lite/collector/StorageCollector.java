package com.baidu.crabsdk.lite.collector;

import android.os.Environment;
import android.os.StatFs;

/**
 * 存储: size and free space of internal storage (the data partition).
 */
public class StorageCollector {

    public static String getStorageInfo() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return "total:" + fs.getTotalBytes() / 1024 / 1024 + "MB available:"
                + fs.getAvailableBytes() / 1024 / 1024 + "MB";
    }
}
