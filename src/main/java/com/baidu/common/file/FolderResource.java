/*
 * Creates and locates named folders under the app's internal files directory and the external
 * storage root. createInnerCacheDir always starts from an empty folder. It recursively deletes any
 * existing internal folder of that name and any external folder of the same name, then creates the
 * internal one again. The two path getters only build strings and touch nothing on disk.
 */
package com.baidu.common.file;

import android.content.Context;
import android.os.Environment;

import com.baidu.common.log.BDLog;

import java.io.File;

/**
 * 项目内文件夹资源管理类
 */
public final class FolderResource {
    public static final String CAPTURE_CACHE_FOLDER = "RooCaptureCache";
    private static final String TAG = "FolderResource";

    private FolderResource() {
    }

    /**
     * Deletes depth first, because File.delete removes only empty directories. It stops and
     * returns false at the first child that cannot be deleted, leaving the rest in place. A null
     * listing skips the children and goes straight to deleting the directory itself.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String p : children) {
                    boolean success = deleteDir(new File(dir, p));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * 创建内部存储空间缓存文件夹
     *
     * @param context    Context
     * @param folderName 文件夹名称
     * @return 文件夹创建成功返回true，否则返回false
     */
    public static boolean createInnerCacheDir(Context context, String folderName) {
        if (folderName == null || folderName.isEmpty()) {
            BDLog.i(TAG, "createInnerCacheDir dirPath is null or empty");
            return false;
        }
        String folderPath = context.getFilesDir().getAbsolutePath() + File.separator + folderName;


        File dir = new File(folderPath);
        if (dir.exists()) {
            BDLog.i(TAG, folderName + "is already create");
            // The result is ignored. If deletion fails partway, the path still exists, so mkdirs
            // below returns false and that is what the caller sees.
            deleteDir(dir);
        }
        // 删除外部存储空间中同名的旧目录
        try {
            // The external lookup runs inside the try, so an exception while reaching external
            // storage is only logged and does not stop the internal folder from being created.
            String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folderName;
            File externalDir = new File(externalPath);
            if (externalDir.exists()) {
                BDLog.i(TAG, folderName + "ExternalStorage is already create");
                deleteDir(externalDir);
            }
        } catch (Exception e) {
            BDLog.e(TAG, e.toString());
        }

        // mkdirs returns false when the path already exists, so true here means a fresh, empty
        // folder was created.
        boolean result = dir.mkdirs();
        if (result) {
            BDLog.i(TAG, "create directory" + folderName + "success");
        } else {
            BDLog.i(TAG, "create directory" + folderName + "failed");
        }
        return result;
    }

    /**
     * 根据文件夹名字得到内部存储空间的文件夹路径
     *
     * @param context    上下文
     * @param folderName 文件夹名字
     * @return 文件夹路径 ，如果文件夹名字为空返回空字符串
     */
    public static String getFolderPath(Context context, String folderName) {
        if (folderName == null || folderName.isEmpty()) {
            return "";
        }
        return context.getFilesDir().getAbsolutePath() + File.separator + folderName;
    }

    /**
     * 根据文件夹名字得到外部存储空间的文件夹路径
     *
     * @param context    上下文
     * @param folderName 文件夹名字
     * @return 文件夹路径 ，如果文件夹名字为空返回空字符串
     */
    public static String getExternalStorageFolderPath(Context context, String folderName) {
        if (folderName == null || folderName.isEmpty()) {
            return "";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folderName;
    }
}
