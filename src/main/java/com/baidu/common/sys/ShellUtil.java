/*
 * Runs one command through Runtime.exec and returns its error output followed by its standard
 * output as one string of newline-terminated lines.
 */
package com.baidu.common.sys;

import com.baidu.common.file.QuietlyClose;
import com.baidu.common.log.BDLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ShellUtil {

    private static final String TAG = "ShellUtil";
    
    private ShellUtil() {
    }

    public static String executeCmd(String command) throws IOException {
        // A failure to start the command reaches the caller as IOException
        Process process = Runtime.getRuntime().exec(command);
        BufferedReader inBuffer = null;
        BufferedReader errBuffer = null;
        try {
            // Waits for the process to exit before reading either stream. A nonzero exit code is
            // only printed, and the output is still collected and returned.
            int flag = process.waitFor();
            if (flag != 0) {
                System.err.println("exit value = " + process.exitValue());
            }

            errBuffer = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            inBuffer = new BufferedReader(new InputStreamReader(process.getInputStream()));

            StringBuilder out = new StringBuilder();
            String str = null;
            // Error lines come first, then standard lines, each ending in a newline. For example,
            // no error output and a standard output of Enforcing yields Enforcing plus a newline,
            // which DeviceInfoUtil's startsWith check matches.
            while ((str = errBuffer.readLine()) != null) {
                out.append(str);
                out.append("\n");
            }

            while ((str = inBuffer.readLine()) != null) {
                out.append(str);
                out.append("\n");
            }

            BDLog.i(TAG, "command : " + command
                    + "==========================================" + "feedback : " + out.toString());
            return out.toString();
        } catch (InterruptedException e) {
            BDLog.w(TAG, e.toString());
        } catch (Exception e) {
        	BDLog.w(TAG, e.toString());
        } finally {
        	QuietlyClose.close(inBuffer);
        }
        return "";
    }

}
