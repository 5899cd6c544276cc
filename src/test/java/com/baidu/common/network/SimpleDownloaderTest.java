/*
 * Tests SimpleDownloader.download, which fetches a URL into a temporary file beside the save path
 * and reports success as a boolean. A completed download replaces any old file and leaves no
 * temporary file. A download broken off under OkHttp is retried once through another path, which
 * is why two requests reach the server. A failed download leaves nothing at the save path.
 */
package com.baidu.common.network;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleDownloaderTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Set by download, so it is read only after a call.
     */
    private File save;

    private boolean download() {
        save = new File(folder.getRoot(), "a.apk");
        // The temporary file sits beside the target, named a.apk.tmp.
        return SimpleDownloader.download(server.url("/a.apk").toString(), save.getPath(), new File(save + ".tmp"));
    }

    private static MockResponse broken() {
        // A ten-byte body whose connection drops partway through, so it arrives incomplete.
        return new MockResponse().setBody("0123456789").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
    }

    @Test
    public void downloadReplacesFileAtSavePath() throws Exception {
        Files.write(folder.newFile("a.apk").toPath(), "old".getBytes());
        server.enqueue(new MockResponse().setBody("new"));
        assertTrue(download());
        assertEquals("new", new String(Files.readAllBytes(save.toPath())));
        // Only a.apk is left: the old content was replaced and no .tmp file remains.
        assertArrayEquals(new String[] {"a.apk"}, folder.getRoot().list()); // the temp file moved
    }

    @Test
    public void brokenOkHttpDownloadDegradesToHttpUtil() throws Exception {
        server.enqueue(broken());
        server.enqueue(new MockResponse().setBody("new"));
        assertTrue(download());
        assertEquals("new", new String(Files.readAllBytes(save.toPath())));
        // The first request, through OkHttp, broke off. The second, from the fallback, completed.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void failedDownloadLeavesNothingAtSavePath() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // A 404 gives false.
        assertFalse(download());
        server.enqueue(broken());
        server.enqueue(broken());
        assertFalse(download());
        // Two broken responses give false, and neither failure, nor the 404 before them, left a
        // file at the save path.
        assertFalse(save.exists());
    }
}
