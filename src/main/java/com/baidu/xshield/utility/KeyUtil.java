/*
 * Obtains a session key through a key exchange that runs partly in the native xshield library, and
 * caches it in static fields. fetchSessionKey returns the cached {key, id} pair while it is fresh.
 * Otherwise it makes a 32-byte private key from a random seed and derives a public value from it.
 * It sends that value through KeyCipher, checks the signature on the returned server value against
 * the publicKey field, and derives the shared secret. Each stage reports a step code, and every
 * null return leaves the four cache fields reset.
 */
package com.baidu.xshield.utility;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.baidu.xshield.core.CoreCodec;

public class KeyUtil {

	public static native byte[] sg();

	public static native byte[] ps();

	private static final byte[] publicKey = CoreCodec.decode("");
	/**
	 * cachedTtl is in seconds and cachedTime in milliseconds; the cache counts as valid only when
	 * both strings are non-empty.
	 */
	private static String cachedKey = "";
	private static String cachedKeyId = "";
	private static long cachedTtl = 0L;
	private static long cachedTime = 0L;

	/**
	 * Resetting all four fields forces the next fetchSessionKey call through the full exchange.
	 */
	@SuppressWarnings("unused")
	public static void clearCache() {
		cachedKey = "";
		cachedKeyId = "";
		cachedTtl = 0L;
		cachedTime = 0L;
	}

	// reports the reached step code
	private static void reportStep(Context context, int step) {
		// Failures while reporting are recorded and swallowed, so reporting never aborts the
		// exchange.
		try{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("0", step);
		ErrorReporter.record(context, "", map);

		}catch (Throwable e){
			ErrorReporter.record(e);
		}
	}

	public static String[] fetchSessionKey(Context context) {
		try {
			reportStep(context, 100);
			// Freshness compares elapsed milliseconds with the TTL in seconds times 1000; e.g. a
			// TTL of 3600 keeps a key for 3,600,000 ms, so one cached 1,000,000 ms ago is reused.
			if(!TextUtils.isEmpty(cachedKey) && !TextUtils.isEmpty(cachedKeyId) && ((System.currentTimeMillis() - cachedTime) <= (cachedTtl * 1000))) {
				reportStep(context, 101);
				return new String[] {cachedKey, cachedKeyId};
			}

			//clear cache key
			cachedKey = "";
			cachedKeyId = "";
			cachedTtl = 0L;
			cachedTime = 0L;

			try {
				try{
					// The native methods below can run only after this library is loaded, so a
					// load failure ends the call with null.
					System.loadLibrary("xshield");
				}catch (Throwable e){
					ErrorReporter.record(e);
					throw e;
				}
				reportStep(context, 102);
			} catch (Throwable e) {
				cachedKey = "";
				cachedKeyId = "";
				cachedTtl = 0L;
				cachedTime = 0L;
				reportStep(context, 103);
				ErrorReporter.record(e);
				return null;
			}

			SecureRandom random = new SecureRandom();
			byte[] privateKey = null;
			try {
				final byte[] seed = new byte[32];
				random.nextBytes(seed);
				privateKey = er(seed);

				if (privateKey == null) {
					reportStep(context, 104);
					return null;
				}
				reportStep(context, 105);
			} catch (Throwable e) {
				cachedKey = "";
				cachedKeyId = "";
				cachedTtl = 0L;
				cachedTime = 0L;
				reportStep(context, 106);
				ErrorReporter.record(e);
				return null;
			}

			byte[] tempPublicKey = null;
			try {
				// cb and later ds are given exactly 32 private key bytes; any other length is
				// thrown and reported as step 109.
				if (privateKey.length != 32) {
					throw new InvalidParameterException("Key length must be 32");
				}
				tempPublicKey = cb(privateKey);
				if(tempPublicKey == null) {
					reportStep(context, 107);
					return null;
				}
				reportStep(context, 108);
			} catch (Throwable e) {
				cachedKey = "";
				cachedKeyId = "";
				cachedTtl = 0L;
				cachedTime = 0L;
				reportStep(context, 109);
				ErrorReporter.record(e);
				return null;
			}

			CoreCodec.clear(tempPublicKey);
			final String base64String = CoreCodec.encode(tempPublicKey);
			final String filename =  ErrorReporter.tag() + "exkey";
			String data = null;
			try{
				final KeyCipher cipher = new KeyCipher(context);

				// The reply is parsed as a JSON string; an empty or missing reply ends with step
				// 111.
				data = cipher.transform(filename, base64String.getBytes());
			}catch (Throwable e){
				ErrorReporter.record(e);
				reportStep(context, 110);
			}
			if (TextUtils.isEmpty(data)) {
				cachedKey = "";
				cachedKeyId = "";
				cachedTtl = 0L;
				cachedTime = 0L;
				reportStep(context, 111);
				return null;
			}
			try {
				final JSONObject jo = new JSONObject(data);
				final String key = jo.getString("skey");
				final String pub = jo.getString("spub");
				final String exp = jo.getString("");
				final String iss = jo.getString("sign");
				if (TextUtils.isEmpty(key) || TextUtils.isEmpty(pub)
						|| TextUtils.isEmpty(exp) || TextUtils.isEmpty(iss)) {
					cachedKey = "";
					cachedKeyId = "";
					cachedTtl = 0L;
					cachedTime = 0L;
					reportStep(context, 112);
					return null;
				}
				//verify
				boolean verified;
				try{
					final byte[] pKey = KeyUtil.publicKey;
					final byte[] pSpub = CoreCodec.decode(pub);
					final byte[] pIss = CoreCodec.decode(iss);
					// publicKey must decode to 33 bytes, and the signature is checked over
					// ChecksumUtil's digest of the decoded spub rather than over spub itself.
					if(pKey.length != 33 || pSpub.length == 0 || pIss.length == 0) {
						verified = false;
					} else {
						verified = va(pKey, ChecksumUtil.digest(pSpub), pIss);
					}
				} catch (Throwable e) {
					cachedKey = "";
					cachedKeyId = "";
					cachedTtl = 0L;
					cachedTime = 0L;
					reportStep(context, 115);
					ErrorReporter.record(e);
					return null;
				}
				if(!verified) {
					cachedKey = "";
					cachedKeyId = "";
					cachedTtl = 0L;
					cachedTime = 0L;
					reportStep(context, 113);
					return null;
				}
				reportStep(context, 114);

				//derive secret
				byte[] secret = null;
				try {
					final byte[] pub2 = CoreCodec.decode(pub);
					if (privateKey.length != 32 || pub2.length != 32) {
						throw new InvalidParameterException("Key length must be 32");
					}
					// The secret is derived from the local private key and the server's 32-byte
					// spub.
					secret = ds(privateKey, pub2);
					if (secret == null) {
						cachedKey = "";
						cachedKeyId = "";
						cachedTtl = 0L;
						cachedTime = 0L;
						reportStep(context, 116);
						return null;
					}
					reportStep(context, 117);
				} catch (Throwable e) {
					cachedKey = "";
					cachedKeyId = "";
					cachedTtl = 0L;
					cachedTime = 0L;
					reportStep(context, 118);
					ErrorReporter.record(e);
					return null;
				}

				//output
				cachedKey = Base64.encodeToString(secret, Base64.DEFAULT);
				cachedKeyId = key;
				cachedTime = System.currentTimeMillis();
				// A non-numeric expiry throws here after the key fields are set; the outer catch
				// then resets them all and reports step 120.
				cachedTtl = Long.valueOf(exp);
				reportStep(context, 119);
				return new String[]{cachedKey, cachedKeyId};
			} catch (Throwable e) {
				cachedKey = "";
				cachedKeyId = "";
				cachedTtl = 0L;
				cachedTime = 0L;
				reportStep(context, 120);
				ErrorReporter.record(e);
			}
			return null;
		} catch (Throwable e) {
			cachedKey = "";
			cachedKeyId = "";
			cachedTtl = 0L;
			cachedTime = 0L;
			reportStep(context, 121);
			ErrorReporter.record(e);
		}
		return null;
	}

	private static native byte[] er(byte[] seed);

	private static native byte[] cb(byte[] source);

	private static native boolean va(byte[] key, byte[] digest, byte[] signature);

	private static native byte[] ds(byte[] first, byte[] second);

	private static native byte[] gn(byte[] first, byte[] second);

}
