/*
 * One shared pool of background daemon threads. start runs a task on it and returns its Future;
 * cancel(true) on that Future interrupts the running task.
 */
package com.baidu.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public final class ThreadManager {

    public static final ThreadManager instance = new ThreadManager();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadManager() {
    }

    public Future<?> start(Runnable task) {
        return executor.submit(task);
    }
}
