/*
 * Checks IOUtils with in-memory streams only: copy must move every byte and report the count, and
 * write/toString must round-trip text in an explicit charset or, when the charset is null, in the
 * platform default. Each test writes into the shared output buffer and then inspects its bytes.
 */
package com.baidu.common.file;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class IOUtilsTest {
    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * buffer. The text test still resets it between its two halves.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Test
    public void copyMovesEveryByteAcrossBufferBoundaries() throws Exception {
        byte[] data = new byte[10000];
        // A fixed seed gives the same 10000 bytes on every run.
        new Random(7).nextBytes(data);

        // copy returns the number of bytes it moved, which here must be all 10000.
        assertEquals(10000, IOUtils.copy(new ByteArrayInputStream(data), out));
        assertArrayEquals(data, out.toByteArray());
    }

    @Test
    public void textRoundTripsInTheGivenCharsetOrThePlatformDefault() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 1000; i++) {
            // Each repetition mixes CJK characters, a Latin-1 letter and ASCII digits, so the text
            // holds characters of differing encoded widths.
            sb.append("网络ü").append(i);
        }
        String text = sb.toString();
        IOUtils.write(text, out, StandardCharsets.UTF_16LE);
        assertEquals(text, IOUtils.toString(new ByteArrayInputStream(out.toByteArray()), StandardCharsets.UTF_16LE));

        out.reset();
        // With a null charset, write uses the platform default, the same one String.getBytes()
        // uses. The following write of null text must add no bytes at all, as the byte comparison
        // shows.
        IOUtils.write(text, out, null);
        IOUtils.write(null, out, null);
        assertArrayEquals(text.getBytes(), out.toByteArray());
        assertEquals(text, IOUtils.toString(new ByteArrayInputStream(out.toByteArray()), null));
    }
}
