package com.baidu.common.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShellUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void returnsErrorThenStandardOutput() throws Exception {
        File script = folder.newFile("probe.sh");
        Files.write(script.toPath(),
                "#!/bin/sh\necho Enforcing\necho warn >&2\nexit 3\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(script.setExecutable(true));
        // a nonzero exit still returns the output
        assertEquals("warn\nEnforcing\n", ShellUtil.executeCmd(script.getPath()));
    }

    @Test
    public void missingCommandThrows() {
        try {
            ShellUtil.executeCmd(new File(folder.getRoot(), "no-such-command").getPath());
            fail();
        } catch (IOException expected) {
            // reaches the caller
        }
    }
}
