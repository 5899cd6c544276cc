/*
 * Writes small shell scripts into a temporary folder and runs them through ShellUtil.executeCmd.
 * The tests check that standard error text comes before standard output in the result even when
 * the exit status is nonzero, that a missing command throws IOException, and that large output on
 * both streams is read in full.
 */
package com.baidu.common.sys;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void errorThenStandardOutputEvenOnFailure() throws Exception {
        File script = folder.newFile("probe");
        Files.write(script.toPath(), "#!/bin/sh\necho Enforcing\necho warn >&2\nexit 3\n".getBytes());
        assertTrue(script.setExecutable(true));
        assertEquals("warn\nEnforcing\n", ShellUtil.executeCmd(script.getPath()));
        assertThrows(IOException.class, () -> ShellUtil.executeCmd(script.getPath() + "-missing"));
    }

    @Test(timeout = 20000)
    public void outputLargerThanThePipeIsReadWhileTheCommandRuns() throws Exception {
        File script = folder.newFile("big");
        // 100000 lines per stream overflows a pipe buffer, so the script blocks unless both
        // streams are drained while it runs; the 20 second timeout turns a hang into a failure.
        Files.write(script.toPath(), "#!/bin/sh\nseq 1 100000\nseq 1 100000 >&2\n".getBytes());
        assertTrue(script.setExecutable(true));
        String out = ShellUtil.executeCmd(script.getPath());
        // 100000 lines from each stream give 200000 lines in total.
        assertEquals(2 * 100000, out.split("\n").length);
        assertTrue(out.startsWith("1\n2\n") && out.endsWith("99999\n100000\n"));
    }
}
