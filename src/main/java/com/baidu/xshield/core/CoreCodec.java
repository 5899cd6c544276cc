package com.baidu.xshield.core;

import android.util.Base64;

// data encoding of the key exchange
public final class CoreCodec {

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	// a 32-byte curve key is sent with the top bit of its last byte cleared (RFC 7748)
	public static void clear(byte[] key) {
		if (key != null && key.length == 32) {
			key[31] &= 0x7f;
		}
	}
}
