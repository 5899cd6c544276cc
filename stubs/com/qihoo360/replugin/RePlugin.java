/*
 * Stand-in for the RePlugin plugin host (com.qihoo360.replugin.RePlugin), which PluginInformer asks
 * by reflection for the plugins installed in the host. It holds the host's installed plugins;
 * only getPluginInfoList is called.
 */
package com.qihoo360.replugin;

import com.qihoo360.replugin.model.PluginInfo;

import java.util.ArrayList;
import java.util.List;

public class RePlugin {

    /** The plugins installed in the host; the host adds to it. */
    public static final List<PluginInfo> INSTALLED = new ArrayList<PluginInfo>();

    public static List<PluginInfo> getPluginInfoList() {
        synchronized (INSTALLED) {
            return new ArrayList<PluginInfo>(INSTALLED);
        }
    }
}
