/*
 * Reports which known plugins are installed as one bit mask. It asks the RePlugin host for its
 * plugin list by reflection and ORs together the bit mapped to each plugin's package name. The
 * mask is built once and kept in a static field behind a synchronized getter, so later calls
 * return it without querying again.
 */
package com.baidu.common.plugin;

import com.baidu.common.reflect.Refleter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginInformer {


    private static final int UNTI_BLACK_SDK = 0x1;

    private static final int AVP_PLUGIN = 0x02;

    private static final int VULN_PLUGIN = 0x04;

    private static final int DNS_PLUGIN = 0x08;

    private static final int DISCOVERY_PLUGIN = 0x10;

    private static final int ANTISPAMP_PLUGIN = 0x20;

    private static final int IoTHub_PLUGIN = 0x100;

    private static final int DLNA_PLUGIN = 0x10000;

    /**
     * Maps package names to bits; a name not in this map adds nothing to the mask.
     */
    private static Map<String, Integer> mappings = new HashMap<String, Integer>(32) {
        {
            put("untiblack", UNTI_BLACK_SDK);
            put("com.baidu.avpplugin", AVP_PLUGIN);
            put("com.baidu.vulndetectionplugin", VULN_PLUGIN);
            put("com.baidu.libdnsprotection", DNS_PLUGIN);
            put("com.baidu.discoveryplugin", DISCOVERY_PLUGIN);
            put("com.baidu.antispamplugin", ANTISPAMP_PLUGIN);
            put("com.baidu.iothubplugin", IoTHub_PLUGIN);
            put("com.baidu.dlnaplugin", DLNA_PLUGIN);
        }
    };

    /**
     * -1 means not yet computed; any other value is the cached mask, and 0 means no known plugin
     * was found or the lookup failed.
     */
    private static int condition = -1;

    public synchronized static int getPluginInstalledCondition() {
        if (-1 == condition) {
            // Set before the query so that even a failed lookup is cached and never retried.
            // Example: with the avp and dns plugins installed the mask is 0x02 | 0x08 = 0x0A.
            condition = 0;

            try {
                Class<?> pluginManager = Refleter.getClass("com.qihoo360.replugin.RePlugin");
                List pluginInfoList = (List) Refleter.getMethod(pluginManager, "getPluginInfoList").invoke(null);

                Class<?> pluginInfo = Refleter.getClass("com.qihoo360.replugin.model.PluginInfo");
                Method getPackageName = Refleter.getMethod(pluginInfo, "getPackageName");

                for (Object item : pluginInfoList) {
                    String packageName = (String) getPackageName.invoke(item);
                    Integer ret = mappings.get(packageName);
                    if (null != ret) {
                        condition |= ret.intValue();
                    }
                }
            } catch (Exception e) {
                // Drops any bits gathered before the failure, so a partial mask is never returned.
                condition = 0;
            }
        }

        return condition;
    }
}
