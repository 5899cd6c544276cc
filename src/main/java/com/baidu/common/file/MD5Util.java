/*
 * Computes MD5 digests of strings, byte arrays, files and streams as 32-character lowercase hex
 * text, and checks a file's digest against an expected hex string. Two encoders give the same hex
 * form. byteArrayToHexString works per byte through a string lookup and serves the string and
 * byte-array variants. bytesToString works on nibbles with a char table and serves the file and
 * stream variants. Empty strings, empty arrays and missing files give null instead of a digest.
 */
package com.baidu.common.file;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * MD5工具类
 */
public final class MD5Util {
    private static final String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "a", "b", "c", "d", "e", "f"};

    private MD5Util() {
    }

    private static String byteToHexString(byte b) {
        // A Java byte is signed, so adding 256 maps -128..-1 to 128..255. Example: byte -1 becomes
        // 255, and 255 / 16 = 15 and 255 % 16 = 15 give "ff".
        int n = b;
        if (n < 0)
            n += 256;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    public static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    public static String getMD5(String origin) {
        // Null or empty input returns null without hashing.
        if (TextUtils.isEmpty(origin)) {
            return null;
        }
        // 计算失败时返回原字符串
        String resultString = origin;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes the same only
            // where that default is the same.
            byte[] bs = md.digest(origin.getBytes());
            resultString = byteArrayToHexString(bs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultString;
    }

    public static String getMD5(byte[] data) {
        String md5 = null;
        // Null or empty arrays give null, and any failure also leaves null, unlike the String
        // variant, which falls back to its input.
        if (data != null && data.length > 0) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] bs = md.digest(data);
                md5 = byteArrayToHexString(bs);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return md5;
    }

    /**
     * 解析文件
     *
     * @param file 要处理的文件
     * @return String md5 字符串
     */
    public static String getMD5(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            // The file is hashed in 8 KB chunks through update, so its size is not limited by
            // memory. Any read or digest failure leaves result null.
            byte[] buffer = new byte[1024 * 8];
            while (true) {
                int len = fis.read(buffer);
                if (len == -1) {
                    break;
                }
                md.update(buffer, 0, len);
            }
            result = bytesToString(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            QuietlyClose.close(fis);

        }
        return result;
    }

    /**
     * The stream is read to its end and left open for the caller to close. Any failure returns
     * null, and an empty stream gives the digest of no bytes rather than null.
     */
    public static String getMD5(InputStream in) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024 * 8];
            while (true) {
                int len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                md.update(buffer, 0, len);
            }
            return bytesToString(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 转换字节组为16进制的字符串
     *
     * @param bytes 要转换的字节数组
     * @return 16进制字符串
     */
    public static String bytesToString(byte[] bytes) {
        char[] hexChars = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] chars = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The byte is widened to a sign-extended int before the shift, and masking with 0xF
            // keeps just the high nibble. Example: -1 widens to 0xFFFFFFFF, >>> 4 gives
            // 0x0FFFFFFF, and & 0xF gives 15. The low nibble is also 15, so the pair is "ff".
            int j = bytes[i] >>> 4 & 0xF;
            int k = bytes[i] & 0xF;
            chars[(2 * i)] = hexChars[j];
            chars[(1 + 2 * i)] = hexChars[k];
        }
        return new String(chars);
    }

    /**
     * 校验文件和下载的MD5是否一致
     *
     * @param localFileMD5 文件的md5校验码
     * @param file         文件
     * @return true代表的意思是校验相同
     */
    public static boolean checkFileMd5(String localFileMD5, File file) {
        if (TextUtils.isEmpty(localFileMD5)) return false;
        // 文件不存在，直接返回false
        if (!file.exists()) return false;
        // 检验文件异常, 验证md5
        String fileMD5 = getMD5(file);
        if (TextUtils.isEmpty(fileMD5)) return false;
        // Both digests are lowercased with Locale.ROOT, so an uppercase expected value still
        // matches and the result does not depend on the device locale. compareTo returns 0 only
        // for identical strings.
        String remote = localFileMD5.toLowerCase(Locale.ROOT);
        String local = fileMD5.toLowerCase(Locale.ROOT);
        int result = remote.compareTo(local);
        return 0 == result;
    }
}
