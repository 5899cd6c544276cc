/*
 * Builds a text dump of every live thread's stack: for each thread, a header line with its quoted
 * name and its state, then one tab-indented "at" line per frame, top frame first.
 */
package com.baidu.crabsdk.lite.collector;

import java.util.Map;

/**
 * 线程: the stacks of all live threads.
 */
public class ThreadCollector {

    public static String getAllThreadStacks() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            sb.append('"').append(t.getName()).append("\" ").append(t.getState()).append('\n');
            for (StackTraceElement frame : e.getValue()) {
                sb.append("\tat ").append(frame).append('\n');
            }
        }
        return sb.toString();
    }
}
