/*
 * Tests ZipExtractor.unZip against an archive built on the fly. It returns the absolute paths of
 * the files it wrote, in archive order. It skips directory entries and entries whose names climb
 * out of the target folder with "../". For input that is not a zip archive, it returns an empty
 * list.
 */
package com.baidu.common.file;

import static org.junit.Assert.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unZipWritesTheFilesAndSkipsEntriesOutsideItsFolder() throws Exception {
        File zip = tmp.newFile();
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
        // Each entry's content is its own name. "dir/" is a directory entry, and the two "../"
        // names point outside the target folder.
        for (String name : new String[]{"top.txt", "dir/", "dir/sub/b.txt", "../evil.txt", "../out2/c.txt"}) {
            z.putNextEntry(new ZipEntry(name));
            z.write(name.getBytes());
        }
        z.close();
        File out = new File(tmp.getRoot(), "out");

        // Only the two regular files inside out are listed. The directory entry is left out, and
        // dir/sub is created even though it has no entry of its own.
        assertEquals(Arrays.asList(new File(out, "top.txt").getAbsolutePath(),
                        new File(out, "dir/sub/b.txt").getAbsolutePath()),
                new ZipExtractor(zip.getPath(), out.getPath()).unZip());
        // The file holds its entry's name, showing each entry's bytes went to its own file.
        assertEquals("dir/sub/b.txt", new String(Files.readAllBytes(new File(out, "dir/sub/b.txt").toPath())));
        // evil.txt and out2 would land beside out, in the temporary root, if "../" names were
        // followed.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertFalse(new File(tmp.getRoot(), "out2").exists());
    }

    @Test
    public void aBrokenArchiveGivesNoFiles() throws Exception {
        File bad = tmp.newFile();
        Files.write(bad.toPath(), "not a zip".getBytes());
        // A file that is not a zip archive gives an empty list instead of an exception.
        assertTrue(new ZipExtractor(bad.getPath(), tmp.getRoot().getPath()).unZip().isEmpty());
    }
}
