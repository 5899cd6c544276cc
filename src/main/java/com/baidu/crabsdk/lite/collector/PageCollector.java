package com.baidu.crabsdk.lite.collector;

import android.content.Context;

import com.baidu.crabsdk.lite.util.Logger;

import java.util.LinkedList;

/**
 * 页面: the current page (the last resumed and not yet paused), the history of resumed pages
 * (the last 20, each with its time) and the start time (init, or the last appLife).
 */
public class PageCollector {

    private static final int MAX_HISTORY = 20;
    private static final LinkedList<String> sHistory = new LinkedList<>();
    private static String sCurPage = "";
    private static volatile long sStartupTime;

    public static void init(String pkg, Context context) {
        if (sStartupTime == 0) {
            sStartupTime = System.currentTimeMillis();
        }
        Logger.debug(pkg, "PageCollector init, startup time " + sStartupTime);
    }

    static synchronized void onResume(String actName) {
        sCurPage = actName;
        sHistory.add(actName + "@" + System.currentTimeMillis());
        if (sHistory.size() > MAX_HISTORY) {
            sHistory.removeFirst();
        }
    }

    static synchronized void onPause(String actName) {
        if (sCurPage.equals(actName)) {
            sCurPage = "";
        }
    }

    static void setStartupTime(long time) {
        sStartupTime = time;
    }

    public static synchronized String getCurPage() {
        return sCurPage;
    }

    public static long getStartupTime() {
        return sStartupTime;
    }

    /** The resumed pages, oldest first, joined by " -> ". */
    public static synchronized String getPageHistory() {
        StringBuilder sb = new StringBuilder();
        for (String page : sHistory) {
            if (sb.length() > 0) {
                sb.append(" -> ");
            }
            sb.append(page);
        }
        return sb.toString();
    }
}
