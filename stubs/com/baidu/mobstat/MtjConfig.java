/*
 * Stand-in for com.baidu.mobstat.MtjConfig of the maker's analytics SDK, which no
 * registry serves: only the feed-tracking strategy that ReportHelp hands to StatService.
 */
package com.baidu.mobstat;

public final class MtjConfig {
    private MtjConfig() {
    }

    public enum FeedTrackStrategy {
        TRACK_ALL,
        TRACK_SINGLE,
        TRACK_NONE
    }
}
