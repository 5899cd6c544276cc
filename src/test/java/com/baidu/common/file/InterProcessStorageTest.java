/*
 * Tests InterProcessStorage, a named store kept as a file in the tvsafe folder of the app's data
 * directory. Values put from the host must come back with their own types. The same name opened
 * from a plugin context, whose files dir lies deeper, must reach the same file, and this includes
 * SPUtil's single store. Missing, unconvertible or corrupt values fall back to the caller's
 * default. Concurrent puts must not lose keys, and a put that cannot read the file must leave it
 * intact.
 */
package com.baidu.common.file;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileLock;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InterProcessStorageTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * The data directory is the parent of the files dir. Stores are files under its tvsafe folder,
     * which is where the tests below overwrite or lock one directly.
     */
    private final File dataDir = ctx.getFilesDir().getParentFile();

    @Test
    public void valuesKeepTheirTypeAndAPluginSharesTheHostsStore() {
        InterProcessStorage host = InterProcessStorage.newInstance(ctx, "store");
        host.put("s", "x");
        host.put("i", 7);
        host.put("b", true);
        // 1L << 40 lies outside the int range, so reading it back must give the full long and not
        // a truncated value.
        host.put("l", 1L << 40);
        // A StringBuilder is not one of the typed values. Reading it back as a String gives "sb",
        // so it is kept by its text.
        host.put("o", new StringBuilder("sb"));

        // a plugin's files dir sits under <data>/Plugin/<name>/, its store under <data>/tvsafe
        ContextWrapper plugin = new ContextWrapper(ctx) {
            @Override
            public File getFilesDir() {
                return new File(dataDir, "Plugin/p1/files");
            }
        };
        InterProcessStorage other = InterProcessStorage.newInstance(plugin, "store");
        // Each value is read with a default of its own type, and that default decides the type
        // returned.
        assertEquals("x", other.get("s", ""));
        assertEquals(7, (int) other.get("i", 0));
        assertTrue(other.get("b", false));
        assertEquals(1L << 40, (long) other.get("l", 0L));
        assertEquals("sb", other.get("o", ""));

        SPUtil.interProcessStorage = null; // a fresh process: SPUtil's one store is "common"
        // SPUtil.put writes into the store named SPUtil.NAME. Reading it through the plugin
        // context with a float default gives back 2.5f.
        SPUtil.put(ctx, SPUtil.TOTAL_CLEAN_SIZE, 2.5f);
        float size = InterProcessStorage.newInstance(plugin, SPUtil.NAME).get(SPUtil.TOTAL_CLEAN_SIZE, 0f);
        assertEquals(2.5f, size, 0f);
    }

    @Test
    public void missingUnconvertibleOrCorruptValuesGiveTheDefault() throws Exception {
        InterProcessStorage store = InterProcessStorage.newInstance(ctx, "bad");
        assertEquals(9, (int) store.get("none", 9));
        store.put("s", "abc");
        // "abc" cannot become an int, so get returns the int default 5 rather than throwing.
        assertEquals(5, (int) store.get("s", 5));

        // Replacing the file with broken text makes every read fall back to its default. The put
        // that follows must still succeed, so a corrupt file does not block later writes.
        Files.write(new File(dataDir, "tvsafe/bad").toPath(), "{not json".getBytes());
        assertEquals("d", store.get("s", "d"));
        store.put("k", "v");
        assertEquals("v", store.get("k", ""));
    }

    @Test
    public void putsOfTwoThreadsAtOnceKeepEveryKey() throws Exception {
        // Two threads each put 30 keys under their own prefix. A put that read and rewrote the
        // file without excluding the other thread could drop that thread's keys.
        final InterProcessStorage store = InterProcessStorage.newInstance(ctx, "threads");
        Thread[] threads = new Thread[2];
        for (int t = 0; t < threads.length; t++) {
            final String prefix = "t" + t + "-";
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 30; i++) {
                    store.put(prefix + i, i);
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // All 60 keys, 30 from each thread, must be found once both threads have joined.
        for (int i = 0; i < 30; i++) {
            assertEquals(i, (int) store.get("t0-" + i, -1));
            assertEquals(i, (int) store.get("t1-" + i, -1));
        }
    }

    // a reader elsewhere holds its shared lock: the put can't read, and must not empty the file
    @Test
    public void aPutThatCannotReadTheFileLeavesItAsItIs() throws Exception {
        InterProcessStorage store = InterProcessStorage.newInstance(ctx, "held");
        store.put("a", "1");
        try (FileInputStream reader = new FileInputStream(new File(dataDir, "tvsafe/held"));
             FileLock lock = reader.getChannel().lock(0L, Long.MAX_VALUE, true)) {
            store.put("b", "2");
        }
        // Only "a" is checked: whether "b" got written is open, but "a" must survive.
        assertEquals("1", store.get("a", ""));
    }
}
