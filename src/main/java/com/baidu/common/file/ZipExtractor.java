/*
 * Extracts every file entry of a zip archive into an output directory and returns the absolute
 * paths it wrote. Entries are handled in archive order. Directory entries are skipped, and the
 * parent folders for each file are created on demand. Errors are logged, never thrown: a failure
 * to open the archive yields an empty list, and an I/O error mid-way ends the loop and returns the
 * paths gathered so far. The archive is closed in the finally block on every path.
 */
package com.baidu.common.file;

import com.baidu.common.log.BDLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 解压zip
 */
public class ZipExtractor {
    private static final String TAG = "ZipExtractor";
    /**
     * Archive to read.
     */
    private final File mInput;
    /**
     * Target directory; every entry name is resolved relative to it.
     */
    private final File mOutput;

    public ZipExtractor(final String input, final String output) {
        mInput = new File(input);
        mOutput = new File(output);
    }

    /**
     * A ZipException or IOException from opening the archive lands in the catch blocks, so the
     * caller receives an empty list.
     */
    public ArrayList<String> unZip() {
        ArrayList<String> extractedFiles = new ArrayList<>();


        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(mInput);

            // Process each entry
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();

                // Only file entries are written. A file inside a folder still gets its folder
                // through mkdirs below.
                if (zipEntry.isDirectory()) {
                    // Directories are created when a file inside them is extracted
                } else {
                    // Extract the file
                    File outputFile = new File(mOutput, zipEntry.getName());

                    // Skip entries that would be written outside the output directory
                    if (!outputFile.getCanonicalPath().startsWith(mOutput.getCanonicalPath() + File.separator)) {
                        // Reached when the canonical path, after ".." segments are resolved, does
                        // not start with the output directory plus a separator. An entry such as
                        // "../x" is skipped this way. The trailing separator also keeps a sibling
                        // directory "out2" from matching "out".
                        BDLog.w(TAG, "Skipping entry outside output directory: " + zipEntry.getName());
                        continue;
                    }

                    // The parent is never null here, because outputFile was built with mOutput as
                    // its parent. mkdirs creates every missing level.
                    if (!outputFile.getParentFile().exists()) {
                        outputFile.getParentFile().mkdirs();
                    }

                    // The entry is opened first, so that no output stream is left open when it
                    // can't be.
                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    OutputStream outputStream = new FileOutputStream(outputFile);
                    // copy wraps both streams and closes them in its own finally, including the
                    // entry's input stream.
                    boolean copied = copy(inputStream, outputStream);
                    outputStream.close();
                    // copy logs its read and write errors rather than throwing them; a file it
                    // could not copy whole is not added.
                    if (copied) {
                        extractedFiles.add(outputFile.getAbsolutePath());
                    }
                }
            }
        } catch (ZipException e) {
            BDLog.w(TAG, e.toString());
        } catch (IOException e) {
            BDLog.w(TAG, e.toString());
        } finally {
            // Close the zip file
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    BDLog.w(TAG, e.toString());
                }
            }
        }
        return extractedFiles;
    }

    // Copy the InputStream into the OutputStream
    private boolean copy(InputStream input, OutputStream output) {
        int bytesRead;
        // The same 8192 bytes size both the chunk array and each buffered stream.
        int bufferSize = 8192;
        byte[] buffer = new byte[bufferSize];

        // Open the streams
        BufferedInputStream bufferedInputStream =
                new BufferedInputStream(input, bufferSize);
        BufferedOutputStream bufferedOutputStream =
                new BufferedOutputStream(output, bufferSize);

        // Copy the file's contents
        try {
            // read returns -1 at the end of the entry. Only bytesRead bytes are written per pass,
            // since the last chunk is usually shorter than the buffer.
            while ((bytesRead =
                    bufferedInputStream.read(buffer, 0, bufferSize)) != -1) {
                bufferedOutputStream.write(buffer, 0, bytesRead);
            }
            bufferedOutputStream.flush();
            return true;
        } catch (IOException e) {
            BDLog.w(TAG, e.toString());
        } finally {
            // Close the streams
            try {
                // Each close has its own try, so a failure closing the output still lets the input
                // be closed.
                bufferedOutputStream.close();
            } catch (IOException e) {
                BDLog.w(TAG, e.toString());
            }
            try {
                bufferedInputStream.close();
            } catch (IOException e) {
                BDLog.w(TAG, e.toString());
            }
        }
        return false;
    }
}
