/*
 * Checks AesFileCipher with a 16-byte key: encryptBytes output decrypts back through decryptBytes
 * when the checksum is checked, and gives null under another key. decryptFile reads a file of
 * encrypted blocks and writes their plaintexts one after another to the target. It returns 0 on
 * success, or -1 when decryption fails.
 */
package com.baidu.xshield.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesFileCipherTest {

    private static final byte[] KEY = "0123456789abcdef".getBytes();
    private static final byte[] WRONG_KEY = "fedcba9876543210".getBytes();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encryptedBytesDecryptWithTheirChecksum() {
        byte[] data = "session data".getBytes();
        byte[] sealed = AesFileCipher.encryptBytes(KEY, data);

        assertArrayEquals(data, AesFileCipher.decryptBytes(KEY, sealed, true));
        assertNull(AesFileCipher.decryptBytes(WRONG_KEY, sealed, true));
    }

    // a file is made of blocks of 8192 encrypted bytes (the last one shorter), each without checksum
    @Test
    public void decryptFileDecryptsEachBlock() throws Exception {
        // Sized so its sealed form, less 16 bytes, fills the first full-length block of the file.
        byte[] first = new byte[8176];
        // Fixed seed, so the same bytes every run.
        new Random(7).nextBytes(first);
        byte[] last = "the end".getBytes();
        File source = tmp.newFile("enc");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (byte[] block : new byte[][] {first, last}) {
            byte[] sealed = AesFileCipher.encryptBytes(KEY, block);
            // Writing sealed.length - 16 bytes leaves each block's trailer out of the file.
            file.write(sealed, 0, sealed.length - 16);
        }
        Files.write(source.toPath(), file.toByteArray());

        File target = new File(tmp.getRoot(), "plain");
        assertEquals(0, AesFileCipher.decryptFile(source, target, KEY));
        byte[] plain = Files.readAllBytes(target.toPath());
        // The first plaintext fills the start of the output, and the short last block follows
        // right after it.
        assertArrayEquals(first, Arrays.copyOf(plain, first.length));
        assertArrayEquals(last, Arrays.copyOfRange(plain, first.length, plain.length));

        // Under the wrong key decryption fails, giving -1.
        assertEquals(-1, AesFileCipher.decryptFile(source, new File(tmp.getRoot(), "bad"), WRONG_KEY));
    }
}
