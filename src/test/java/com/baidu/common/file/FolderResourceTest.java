/*
 * Checks that createInnerCacheDir empties the folder under the files dir, removes the same-named
 * folder on external storage, and rejects an empty name.
 */
package com.baidu.common.file;

import static com.baidu.common.file.FolderResource.CAPTURE_CACHE_FOLDER;
import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FolderResourceTest {
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Test
    public void createInnerCacheDirStartsFromAnEmptyFolder() throws Exception {
        File inner = new File(ctx.getFilesDir(), CAPTURE_CACHE_FOLDER);
        new File(inner, "a/b").mkdirs();
        new File(inner, "a/b/old.png").createNewFile();
        File outer = new File(Environment.getExternalStorageDirectory(), CAPTURE_CACHE_FOLDER);
        outer.mkdirs();

        assertTrue(FolderResource.createInnerCacheDir(ctx, CAPTURE_CACHE_FOLDER));

        // An empty array rather than null also shows that the folder still exists, since list
        // returns null for a missing directory.
        assertArrayEquals(new String[0], inner.list());
        assertFalse(outer.exists());
        assertFalse(FolderResource.createInnerCacheDir(ctx, ""));
    }
}
