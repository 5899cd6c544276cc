/*
 * Keeps one shared detector and a list of listeners. The first install starts the detector on
 * ThreadManager, and the detector calls notifyIdel, which tells every listener. unInstall removes
 * one listener and cancels the task with interruption, so a later install starts the detector
 * again.
 */
package com.baidu.common.sys.idel;

import com.baidu.common.thread.ThreadManager;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

public class IdleManager {

    private static IIdleDetector detector = IdleDetecterFactory.createDetecter();
    private static Future task;
    // copied on write: the detector's thread may be telling the listeners while one is added
    private static final CopyOnWriteArrayList<IIdleListener> listeners =
            new CopyOnWriteArrayList<>();

    public static void install(IIdleListener listener) {
        addListener(listener);
        if (task != null) {
            return;
        }
        task = ThreadManager.instance.start(new Runnable() {

            @Override
            public void run() {
                detector.run();
            }
        });
    }

    public static void unInstall(IIdleListener listener) {
        removeListener(listener);
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    static void notifyIdel() {
        for (IIdleListener listener : listeners) {
            listener.onIdle();
        }
    }

    private static void addListener(IIdleListener listener) {
        // Listeners are compared with equals, so adding the same listener twice keeps a single
        // entry.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    private static void removeListener(IIdleListener listener) {
        listeners.remove(listener);
    }
}
