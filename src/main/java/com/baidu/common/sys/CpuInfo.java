/*
 * Whole-device CPU usage from the first line of /proc/stat. Each call returns the busy share, in
 * percent (0 to 100), of the CPU time that passed since the previous call; the first call measures
 * since boot. When the file cannot be read the call returns 0 and keeps the previous sample.
 */
package com.baidu.common.sys;

import com.baidu.common.file.QuietlyClose;
import com.baidu.common.log.BDLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class CpuInfo {
    private static final String TAG = "CpuInfo";
    private static final String STAT_FILE = "/proc/stat";

    private static long lastTotal;
    private static long lastIdle;

    private CpuInfo() {
    }

    public static synchronized int getCpuUsage() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(STAT_FILE));
            String line = reader.readLine();
            if (line == null || !line.startsWith("cpu ")) {
                return 0;
            }
            // cpu user nice system idle iowait irq softirq steal ...
            String[] fields = line.trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
            long totalDelta = total - lastTotal;
            long idleDelta = idle - lastIdle;
            lastTotal = total;
            lastIdle = idle;
            if (totalDelta <= 0) {
                return 0;
            }
            return (int) ((totalDelta - idleDelta) * 100 / totalDelta);
        } catch (IOException | RuntimeException e) {
            BDLog.w(TAG, e.toString());
            return 0;
        } finally {
            QuietlyClose.close(reader);
        }
    }
}
