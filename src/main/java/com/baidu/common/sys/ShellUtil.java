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
            errBuffer = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            inBuffer = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // Both streams are read while the command runs, the error output on a thread of its
            // own, so that neither pipe fills up and blocks the command.
            final StringBuilder out = new StringBuilder();
            final BufferedReader errLines = errBuffer;
            Thread errReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    String str;
                    try {
                        while ((str = errLines.readLine()) != null) {
                            out.append(str);
                            out.append("\n");
                        }
                    } catch (IOException e) {
                        BDLog.w(TAG, e.toString());
                    }
                }
            });
            errReader.start();
            StringBuilder std = new StringBuilder();
            String str = null;
            // Error lines come first, then standard lines, each ending in a newline. For example,
            // no error output and a standard output of Enforcing yields Enforcing plus a newline,
            // which DeviceInfoUtil's startsWith check matches.
            while ((str = inBuffer.readLine()) != null) {
                std.append(str);
                std.append("\n");
            }
            errReader.join();
            out.append(std);

            // A nonzero exit code is only printed, and the output is still returned.
            int flag = process.waitFor();
            if (flag != 0) {
                System.err.println("exit value = " + process.exitValue());
            }

            BDLog.i(TAG, "command : " + command
                    + "==========================================" + "feedback : " + out.toString());
            return out.toString();
        } catch (InterruptedException e) {
            BDLog.w(TAG, e.toString());
            Thread.currentThread().interrupt();
        } catch (Exception e) {
        	BDLog.w(TAG, e.toString());
        } finally {
            // destroyed first, so that the error reader sees its stream end and lets go of it
            process.destroy();
        	QuietlyClose.close(inBuffer);
            QuietlyClose.close(errBuffer);
        }
        return "";
    }

}
