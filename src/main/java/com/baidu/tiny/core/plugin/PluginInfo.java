/*
 * One plugin as the plugin framework knows it: its name, which keys its files and its cached
 * loader, and the path of its APK file, absolute or relative to that plugin's own directory.
 */
package com.baidu.tiny.core.plugin;

public class PluginInfo {

    public String name;

    public String path;
}
