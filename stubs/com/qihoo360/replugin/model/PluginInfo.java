/*
 * Stand-in for the RePlugin host's plugin record (com.qihoo360.replugin.model.PluginInfo); only
 * getPackageName is called.
 */
package com.qihoo360.replugin.model;

public class PluginInfo {

    private final String packageName;

    public PluginInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
