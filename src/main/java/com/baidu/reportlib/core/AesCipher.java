/*
 * Encrypts strings with AES in CBC mode under a key the caller supplies, and returns Base64 of a
 * fresh random 16-byte IV followed by the ciphertext. decrypt takes those raw bytes, already
 * Base64-decoded, splits the IV back off and returns the UTF-8 plaintext. Both methods return an
 * empty string instead of throwing, so callers treat an empty result as failure.
 */
package com.baidu.reportlib.core;

import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AesCypher 进行加解密算法实现, 结果数据组合为 IV + encryptedData
 *
 */
public final class AesCipher {

    //待加密内容固定填充至128bit（16字节）,然后对每个128bit的明文块进行加密
    private static final String KEY_ALGO = "AES";
    private static final String TRANSFORM = "AES/CBC/PKCS7Padding";

    public static String encrypt(String src, byte[] key) {
        if (TextUtils.isEmpty(src) || key == null || key.length == 0) {
            return "";
        }

        // 16字节初始向量IV, 拼接在密文前以便解密
        final int IV_LEN = 16;
        // A new IV is made for every call, so encrypting the same text twice gives different
        // output.
        byte[] iv = new byte[IV_LEN];
        // construct random iv
        new SecureRandom().nextBytes(iv);

        try {
            Cipher cipher = Cipher.getInstance(TRANSFORM);
            SecretKeySpec keySpec = new SecretKeySpec(key, KEY_ALGO);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            byte[] bytes = cipher.doFinal(src.getBytes("UTF-8"));
            // The output is the IV first and then the ciphertext; decrypt depends on exactly this
            // order and the 16-byte IV length.
            byte[] fin = new byte[bytes.length + iv.length];

            System.arraycopy(iv, 0, fin, 0, iv.length);
            System.arraycopy(bytes, 0, fin, iv.length, bytes.length);

            return Base64.encodeToString(fin, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String decrypt(byte[] src, byte[] key) {
        if (src == null || src.length == 0 || key == null) {
            return "";
        }

        try {
            final int IV_LEN = 16;
            byte[] iv = new byte[IV_LEN];
            // Input shorter than 16 bytes makes this array size negative. The exception is caught
            // and the method returns an empty string.
            byte[] txt = new byte[src.length - IV_LEN];
            System.arraycopy(src, 0, iv, 0, IV_LEN);
            System.arraycopy(src, IV_LEN, txt, 0, src.length - IV_LEN);

            Cipher cipher = Cipher.getInstance(TRANSFORM);
            SecretKeySpec keySpec = new SecretKeySpec(key, KEY_ALGO);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            byte[] bytes = cipher.doFinal(txt);
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
