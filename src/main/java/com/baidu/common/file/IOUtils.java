/*
 * Stream helpers that copy bytes or characters from a source to a sink in fixed-size chunks until
 * end of input. They also read a whole byte stream into a String and write a String as bytes. The
 * int-returning copy overloads delegate to the long-returning copyLarge ones, which run the
 * read-write loop over a buffer. The charset-taking methods wrap byte streams in character streams
 * via Charsets.toCharset and then reuse the character copy. No method closes or flushes the
 * streams it is given, so the caller keeps ownership of them.
 */
package com.baidu.common.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * <p>Origin：IOUtils.java</p>
 * <p>Description：IO流操作类</p>
 */
public class IOUtils {

    // NOTE: This class is focused on InputStream, OutputStream, Reader and
    // Writer. Each method should take at least one of these as a parameter,
    // or return one of them.

    /**
     * The end-of-file marker returned by read operations.
     */
    public static final int EOF = -1;
    /**
     * This is 4096 elements: bytes for stream copies and chars for reader copies. A new buffer of
     * this size is allocated on every call, so concurrent calls never share one.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Get the contents of an <code>InputStream</code> as a String
     * using the specified character encoding.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     *
     * @param input    the <code>InputStream</code> to read from
     * @param encoding the encoding to use, null means platform default
     * @return the requested String
     * @throws NullPointerException if the input is null
     * @throws IOException          if an I/O error occurs
     */
    public static String toString(InputStream input, Charset encoding)
            throws IOException {
        // The whole stream is decoded into an in-memory builder, so the input must fit in memory.
        // The stream is read to its end and left open.
        StringBuilderWriter sw = new StringBuilderWriter();
        copy(input, sw, encoding);
        return sw.toString();
    }

    // copy from InputStream
    //-----------------------------------------------------------------------

    /**
     * Copy bytes from an <code>InputStream</code> to an
     * <code>OutputStream</code>.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     * <p/>
     * Large streams (over 2GB) will return a bytes copied value of
     * <code>-1</code> after the copy has completed since the correct
     * number of bytes cannot be returned as an int. For large streams
     * use the <code>copyLarge(InputStream, OutputStream)</code> method.
     *
     * @param input  the <code>InputStream</code> to read from
     * @param output the <code>OutputStream</code> to write to
     * @return the number of bytes copied, or -1 if &gt; Integer.MAX_VALUE
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static int copy(InputStream input, OutputStream output) throws IOException {
        // A count above Integer.MAX_VALUE would wrap when cast to int; for example, 3,000,000,000
        // would turn negative. So -1 is returned instead, after the full copy has already taken
        // place.
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Allocates a fresh buffer of bufferSize bytes and runs the copyLarge loop, returning the full
     * long count. bufferSize must be positive: a negative size fails at allocation, and a
     * zero-length buffer makes read return 0, so EOF is never seen.
     */
    public static long copy(InputStream input, OutputStream output, int bufferSize) throws IOException {
        return copyLarge(input, output, new byte[bufferSize]);
    }

    /**
     * Copy bytes from an <code>InputStream</code> to chars on a
     * <code>Writer</code> using the specified character encoding.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     *
     * @param input    the <code>InputStream</code> to read from
     * @param output   the <code>Writer</code> to write to
     * @param encoding the encoding to use, null means platform default
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static void copy(InputStream input, Writer output, Charset encoding)
            throws IOException {
        // The InputStreamReader wraps input and is never closed here, so closing stays with the
        // caller who owns input. Bytes are decoded on the fly as the character copy reads.
        InputStreamReader in = new InputStreamReader(input, Charsets.toCharset(encoding));
        // The character count from the reader copy is dropped, so this method reports nothing
        // about how much was copied.
        copy(in, output);
    }

    /**
     * Copy chars from a <code>Reader</code> to a <code>Writer</code>.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedReader</code>.
     * <p/>
     * Large streams (over 2GB) will return a chars copied value of
     * <code>-1</code> after the copy has completed since the correct
     * number of chars cannot be returned as an int. For large streams
     * use the <code>copyLarge(Reader, Writer)</code> method.
     *
     * @param input  the <code>Reader</code> to read from
     * @param output the <code>Writer</code> to write to
     * @return the number of characters copied, or -1 if &gt; Integer.MAX_VALUE
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static int copy(Reader input, Writer output) throws IOException {
        // The count is in decoded chars, so for a multi-byte encoding it differs from the number
        // of bytes read from the underlying stream.
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Copy bytes from a large (over 2GB) <code>InputStream</code> to an
     * <code>OutputStream</code>.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     * <p/>
     * The buffer size is given by {@link #DEFAULT_BUFFER_SIZE}.
     *
     * @param input  the <code>InputStream</code> to read from
     * @param output the <code>OutputStream</code> to write to
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(InputStream input, OutputStream output)
            throws IOException {
        // Goes through the three-argument copy, which allocates the default-size buffer and calls
        // copyLarge with it, so both entry points run the same loop.
        return copy(input, output, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Copy bytes from a large (over 2GB) <code>InputStream</code> to an
     * <code>OutputStream</code>.
     * <p/>
     * This method uses the provided buffer, so there is no need to use a
     * <code>BufferedInputStream</code>.
     *
     * @param input  the <code>InputStream</code> to read from
     * @param output the <code>OutputStream</code> to write to
     * @param buffer the buffer to use for the copy
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(InputStream input, OutputStream output, byte[] buffer)
            throws IOException {
        long count = 0;
        int n;
        // read blocks until at least one byte is available or the stream ends, and only -1 ends
        // the loop. Only the first n bytes are written, because a read may fill the buffer partly.
        // Example: a 10,000-byte stream can be read as 4096, 4096 and 1808, for a count of 10,000.
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            // The count is a long, so totals beyond 2 GB are not truncated here; only the
            // int-returning wrappers map them to -1.
            count += n;
        }
        return count;
    }

    /**
     * Copy chars from a large (over 2GB) <code>Reader</code> to a <code>Writer</code>.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedReader</code>.
     * <p/>
     * The buffer size is given by {@link #DEFAULT_BUFFER_SIZE}.
     *
     * @param input  the <code>Reader</code> to read from
     * @param output the <code>Writer</code> to write to
     * @return the number of characters copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(Reader input, Writer output)
            throws IOException {
        // Allocates a fresh char buffer per call, so the reader copy shares no state between
        // calls.
        return copyLarge(input, output, new char[DEFAULT_BUFFER_SIZE]);
    }

    /**
     * Copy chars from a large (over 2GB) <code>Reader</code> to a <code>Writer</code>.
     * <p/>
     * This method uses the provided buffer, so there is no need to use a
     * <code>BufferedReader</code>.
     *
     * @param input  the <code>Reader</code> to read from
     * @param output the <code>Writer</code> to write to
     * @param buffer the buffer to be used for the copy
     * @return the number of characters copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(Reader input, Writer output, char[] buffer)
            throws IOException {
        long count = 0;
        int n;
        // Same loop as the byte version, counting chars, so a surrogate pair counts as two.
        // Reader.read returns -1 only at end of stream.
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Write chars from a <code>String</code> to bytes on an
     * <code>OutputStream</code> using the Charset, and
     * the output stream is not closed.
     * This method uses {@link String#getBytes(Charset)}.
     *
     * @param data     the <code>String</code> to write, null ignored
     * @param output   the <code>OutputStream</code> to write to
     * @param encoding the encoding to use, null means platform default
     * @throws NullPointerException if output is null
     * @throws IOException          if an I/O error occurs
     */
    public static void write(String data, OutputStream output, Charset encoding)
            throws IOException {
        // The whole string is encoded into one byte array before a single write, so memory use
        // grows with the encoded size. An empty string writes zero bytes.
        if (data != null) {
            output.write(data.getBytes(Charsets.toCharset(encoding)));
        }
    }
}
