package com.baidu.crabsdk.lite.collector;

import com.baidu.crabsdk.lite.CrabLite;
import com.baidu.crabsdk.lite.GlobalConfig;

/**
 * 渠道: the channel set for the package, "" when none.
 */
public class ChannelCollector {

    public static String getChannel(String pkg) {
        Object channel = GlobalConfig.get(pkg, CrabLite.SDK_CHANNEL);
        return channel == null ? "" : channel.toString();
    }
}
