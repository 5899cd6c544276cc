/*
 * Tests MD5Util: a String, its bytes, a file and a stream holding the same content must give the
 * same lowercase hex digest. checkFileMd5 must compare an expected digest against a file's digest.
 * Inputs with nothing to digest give null, while a zero-length stream still gives the digest of no
 * bytes.
 */
package com.baidu.common.file;

import static org.junit.Assert.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MD5UtilTest {
    /**
     * Lowercase hex MD5 of the three ASCII bytes "abc".
     */
    private static final String ABC = "900150983cd24fb0d6963f7d28e17f72";
    /**
     * Lowercase hex MD5 of zero bytes.
     */
    private static final String EMPTY = "d41d8cd98f00b204e9800998ecf8427e";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stringBytesFileAndStreamGiveTheSameDigest() throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), "abc".getBytes());
        assertEquals(ABC, MD5Util.getMD5("abc"));
        assertEquals(ABC, MD5Util.getMD5("abc".getBytes()));
        assertEquals(ABC, MD5Util.getMD5(f));
        assertEquals(ABC, MD5Util.getMD5(new ByteArrayInputStream("abc".getBytes())));

        // The expected digest is accepted in uppercase, so the comparison ignores case. A
        // different or empty expected digest gives false.
        assertTrue(MD5Util.checkFileMd5(ABC.toUpperCase(), f));
        assertFalse(MD5Util.checkFileMd5(EMPTY, f));
        assertFalse(MD5Util.checkFileMd5("", f));
    }

    @Test
    public void nothingToDigestGivesNullButAnEmptyStreamHasADigest() {
        File missing = new File(tmp.getRoot(), "missing");
        // An empty string, an empty array and a missing file each give null rather than the empty
        // digest.
        assertNull(MD5Util.getMD5(""));
        assertNull(MD5Util.getMD5(new byte[0]));
        assertNull(MD5Util.getMD5(missing));
        assertFalse(MD5Util.checkFileMd5(ABC, missing));
        // Unlike the cases above, a zero-length stream yields the digest of no bytes.
        assertEquals(EMPTY, MD5Util.getMD5(new ByteArrayInputStream(new byte[0])));
    }
}
