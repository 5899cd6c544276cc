/*
 * Encrypts and decrypts with AES in CBC mode with PKCS7 padding, using a caller-supplied key and a
 * fixed IV of sixteen zero bytes in both directions so the two byte methods pair up. encryptBytes
 * appends ChecksumUtil's digest of the plaintext after the ciphertext, and decryptBytes can strip
 * that trailer before decrypting. decryptFile streams a file through decryptBytes chunk by chunk.
 * Failures go to ErrorReporter and come back as null or -1.
 */
package com.baidu.xshield.utility;

import com.baidu.common.file.QuietlyClose;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("WeakerAccess")
public final class AesFileCipher {

    /**
     * Returns 0 on success and -1 when the source is missing or any step fails. Each read of up to
     * 8192 bytes is decrypted on its own as a complete padded message, so the source must be laid
     * out as such pieces. A chunk that fails makes decryptBytes return null, d.length then throws,
     * and the catch deletes the target.
     */
    public static int decryptFile(final File source, final File target, final byte[] key) {
        if(source.exists()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try{
                fis = new FileInputStream(source);
                fos = new FileOutputStream(target);

                byte[] srcBuffer = new byte[8192];
                int count;
                while((count = fis.read(srcBuffer)) != -1) {
                    new StringBuilder().append(count);
                    byte[] remain;
                    if(count < srcBuffer.length) {
                        remain = new byte[count];
                        System.arraycopy(srcBuffer, 0, remain, 0, count);
                    } else {
                        remain = srcBuffer;
                    }
                    final byte[] d = decryptBytes(key, remain, false);
                    new StringBuilder().append(d.length);
                    fos.write(d);
                }

                fis.close();
                fos.close();
                return 0;
            }catch (Throwable e){
                ErrorReporter.record(e);
                // both files are let go, and the part written is removed
                QuietlyClose.close(fis);
                QuietlyClose.close(fos);
                target.delete();
            }
        }
        return -1;
    }
    public static byte[] encryptBytes(final byte[] key, final byte[] source) {
        try{
            SecretKeySpec skey = new SecretKeySpec(key, "AES");
            Cipher ci = Cipher.getInstance("AES/CBC/PKCS7Padding");

            byte[] iv = new byte[16];
            for(int i = 0; i < 16; i++) {
                iv[i] = (byte) 0;
            }
            ci.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(iv));
            final byte[] src = ci.doFinal(source);
            final byte[] digest = ChecksumUtil.digest(source);
            // The result is the ciphertext followed by the digest; for 100 bytes of input the
            // padded ciphertext is 112 bytes, then the digest.
            final byte[] re = new byte[src.length + digest.length];
            System.arraycopy(src, 0, re, 0, src.length);
            System.arraycopy(digest, 0, re, src.length, digest.length);
            return re;
        }catch (Throwable e){
            ErrorReporter.record(e);
        }
        return null;
    }

    public static byte[] decryptBytes(final byte[] key, final byte[] source, final boolean verifyChecksum) {
        try{
            SecretKeySpec skey = new SecretKeySpec(key, "AES");
            Cipher ci = Cipher.getInstance("AES/CBC/PKCS7Padding");

            byte[] iv = new byte[16];
            for(int i = 0; i < 16; i++) {
                iv[i] = (byte) 0;
            }
            ci.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(iv));
            byte[] src;
            // The last 16 bytes are taken as the appended digest and dropped, not compared; input
            // shorter than 16 bytes throws here and yields null.
            if(verifyChecksum) {
                src = new byte[source.length - 16];
                System.arraycopy(source, 0, src, 0, source.length - 16);
            } else {
                src = source;
            }
            return ci.doFinal(src);
        }catch (Throwable e){
            ErrorReporter.record(e);
        }
        return null;
    }

}
