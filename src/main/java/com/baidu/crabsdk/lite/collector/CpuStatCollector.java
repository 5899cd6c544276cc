package com.baidu.crabsdk.lite.collector;

import com.baidu.crabsdk.lite.util.Logger;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 本进程CPU: the process's CPU times (clock ticks) and thread count from /proc/self/stat.
 */
public class CpuStatCollector {

    public static String getCpuStat(String pkg) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/self/stat"));
            String line;
            try {
                line = reader.readLine();
            } finally {
                reader.close();
            }
            // the fields after "(comm)" start at field 3 (state): utime is field 14
            String[] f = line.substring(line.lastIndexOf(')') + 2).split(" ");
            return "utime:" + f[11] + " stime:" + f[12] + " cutime:" + f[13] + " cstime:" + f[14]
                    + " threads:" + f[17];
        } catch (Exception e) {
            Logger.error(pkg, "getCpuStat error!", e);
            return "N/A";
        }
    }
}
