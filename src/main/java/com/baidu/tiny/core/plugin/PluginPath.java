/*
 * The path of a plugin's APK file as given in its PluginInfo; PluginFileUtils resolves it.
 */
package com.baidu.tiny.core.plugin;

public class PluginPath {

    public final String path;

    public PluginPath(String path) {
        this.path = path;
    }
}
