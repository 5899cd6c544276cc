/*
 * Reads the signing certificates of a JAR's entries and returns the public key of the first
 * certificate when every examined entry carries a matching certificate set. getPublicKey2 walks
 * the entries and hands each one to readCertificates. That method reads the entry to its end so
 * the JarFile can report its certificates. getPublicKey2 then compares each result against the
 * first set found. A null key means an empty name, an entry without certificates or with a
 * different set, no examined entries, or an error.
 */
package com.baidu.xshield.utility;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@SuppressWarnings("WeakerAccess")
public final class JarCertReader {

    public static PublicKey getPublicKey2(final String jarFileName) {
        PublicKey key = null;

        try {
            if (TextUtils.isEmpty(jarFileName)) {
                return null;
            }

            Certificate[] certs = null;
            final byte[] readBuffer = new byte[8192];
            final JarFile jarFile = new JarFile(jarFileName);
            final Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                final JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("")) {
                    continue;
                }
                final Certificate[] files = readCertificates(jarFile, entry, readBuffer);
                if (files == null) {
                    // an entry without certificates gives no key
                    jarFile.close();
                    return key;
                }
                if (certs == null) {
                    certs = files;
                } else {
                    // Two sets match when they have equal length and each certificate of the first
                    // set equals one in the current set; e.g. a first set of two against a current
                    // set of three fails on length.
                    for (int i = 0; i < certs.length; i++) {
                        boolean found = false;
                        for (int j = 0; j < files.length; j++) {
                            if (certs[i] != null && certs[i].equals(files[j])) {
                                found = true;
                                break;
                            }
                        }
                        if (!found || certs.length != files.length) {
                            // entries signed differently give no key
                            jarFile.close();
                            return key;
                        }
                    }
                }
            }

            jarFile.close();

            // With no examined entries, certs stays null and the method returns null.
            if (certs != null && certs.length > 0) {
                key = certs[0].getPublicKey();
            }

        } catch (Throwable e) {
           return key;
        }
        return key;
    }

    private static Certificate[] readCertificates(final JarFile jarFile, final JarEntry entry, final byte[] readBuffer) {
        // We must read the stream for the JarEntry to retrieve
        // its certificates.
        try {
            final InputStream is = new BufferedInputStream(jarFile.getInputStream(entry));
            //noinspection StatementWithEmptyBody
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
            }
            is.close();
            // A read failure returns null, which the caller treats like an entry without
            // certificates.
            return (entry != null) ? entry.getCertificates() : null;
        } catch (IOException | RuntimeException e) {
            ErrorReporter.record(e);
        } catch (Throwable e) {
            ErrorReporter.record(e);
        }
        return null;
    }

}
