/*
 * Returns the MD5 digest of a byte array; the lookup of the algorithm is declared to throw if MD5
 * is unavailable.
 */
package com.baidu.xshield.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ChecksumUtil {

    // 16-byte digest (MD5)
    public static byte[] digest(final byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(data);
    }
}
