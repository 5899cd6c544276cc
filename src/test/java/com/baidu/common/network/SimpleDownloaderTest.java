package com.baidu.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SimpleDownloaderTest {
    private static final String PAYLOAD = "plugin bytes 0123456789";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    private File save;
    private File temp;
    private String url;

    @Before
    public void setUp() throws Exception {
        server.start();
        url = server.url("/files/plugin.apk").toString();
        save = new File(folder.getRoot(), "plugin.apk");
        temp = new File(folder.getRoot(), "plugin.apk.tmp");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String saved() throws Exception {
        return new String(Files.readAllBytes(save.toPath()), StandardCharsets.UTF_8);
    }

    private static MockResponse broken() {
        return new MockResponse().setBody(PAYLOAD)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
    }

    @Test
    public void downloadsToSavePathReplacingOldFile() throws Exception {
        Files.write(save.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setBody(PAYLOAD));
        assertTrue(SimpleDownloader.download(url, save.getPath(), temp));
        assertEquals(PAYLOAD, saved());
        assertFalse(temp.exists());
        assertEquals("/files/plugin.apk", server.takeRequest().getPath());
    }

    @Test
    public void brokenOkHttpDownloadDegradesToHttpUrlConnection() throws Exception {
        server.enqueue(broken());
        server.enqueue(new MockResponse().setBody(PAYLOAD));
        assertTrue(SimpleDownloader.download(url, save.getPath(), temp));
        assertEquals(PAYLOAD, saved());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void failedDownloadLeavesNothingAtSavePath() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        assertFalse(SimpleDownloader.download(url, save.getPath(), temp));
        assertFalse(save.exists());

        server.enqueue(broken());
        server.enqueue(broken());
        assertFalse(SimpleDownloader.download(url, save.getPath(), temp));
        assertFalse(save.exists());

        server.shutdown();
        assertFalse(SimpleDownloader.download(url, save.getPath(), temp));
        assertFalse(save.exists());
    }
}
