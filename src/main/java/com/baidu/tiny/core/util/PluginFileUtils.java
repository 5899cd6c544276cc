/*
 * Resolves a plugin's files. Each plugin has its own directory, files/plugins/<name> under the
 * app's files dir; a relative plugin path is taken inside it, an absolute one is used as is.
 */
package com.baidu.tiny.core.util;

import android.content.Context;

import com.baidu.tiny.core.plugin.PluginPath;

import java.io.File;

public class PluginFileUtils {

    private static final String PLUGIN_DIR = "plugins";

    private PluginFileUtils() {
    }

    /**
     * For example, plugin "demo" with path "demo.apk" gives /data/x/files/plugins/demo/demo.apk,
     * and the path "/sdcard/demo.apk" stays /sdcard/demo.apk.
     */
    public static String getPluginFile(Context context, String name, PluginPath pluginPath) {
        File file = new File(pluginPath.path);
        if (!file.isAbsolute()) {
            file = new File(new File(new File(context.getFilesDir(), PLUGIN_DIR), name), pluginPath.path);
        }
        return file.getAbsolutePath();
    }
}
