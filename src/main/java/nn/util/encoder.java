/*
 * Encrypts and decrypts short strings with one AES key that is fixed when the object is built. en
 * draws a fresh IV from the shared SecureRandom on every call, so the same text encrypts
 * differently each time, and de reads that IV back from the first 16 decoded bytes. The key is
 * prepared once in the constructor through toBytes and keyBytes. A failure while encrypting
 * throws, while a failure while decrypting is turned into an empty string.
 */
package nn.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text cipher shared with the server (the connection check: nrCon's mEncTry must decrypt to
 * mEncTryPlain).
 * AES/CBC/PKCS5Padding; the text form is Base64 (no wrap) of a random 16-byte IV followed by the
 * cipher bytes, plain text in UTF-8. A key of 16, 24 or 32 bytes is used as it is, any other key
 * through its SHA-256 digest.
 */
public class encoder {
	private static final String ALG = "AES/CBC/PKCS5Padding";
	private static final int IV_LEN = 16;

	private final SecretKeySpec mKey;
	private final SecureRandom mRandom = new SecureRandom();

	public encoder(String key) {
		// A null key string throws before the byte constructor runs; otherwise the string is used
		// as its UTF-8 bytes.
		this(toBytes(key));
	}

	public encoder(byte[] key) {
		if (key == null || key.length == 0) throw new IllegalArgumentException("empty key");
		mKey = new SecretKeySpec(keyBytes(key), "AES");
	}

	/** Encrypts plain text; null gives null. */
	public String en(String plain) {
		if (plain == null) return null;
		try {
			byte[] iv = new byte[IV_LEN];
			mRandom.nextBytes(iv);
			Cipher c = Cipher.getInstance(ALG);
			c.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
			byte[] enc = c.doFinal(plain.getBytes("UTF-8"));
			byte[] all = new byte[IV_LEN + enc.length];
			System.arraycopy(iv, 0, all, 0, IV_LEN);
			System.arraycopy(enc, 0, all, IV_LEN, enc.length);
			return Base64.encodeToString(all, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("encrypt failed", e);
		}
	}

	/**
	 * Decrypts text made by en(). Text that is missing, not Base64 or not made with this key gives
	 * an empty string (logged), which never equals a real plain text.
	 */
	public String de(String text) {
		if (text == null || text.length() == 0) return "";
		try {
			byte[] all = Base64.decode(text, Base64.DEFAULT);
			// Sixteen bytes or fewer can hold only the IV and no cipher block, so the text cannot
			// be output of en().
			if (all.length <= IV_LEN) return "";
			Cipher c = Cipher.getInstance(ALG);
			c.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(all, 0, IV_LEN));
			byte[] plain = c.doFinal(all, IV_LEN, all.length - IV_LEN);
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			logUtil.w("encoder.de", e);
			return "";
		}
	}

	private static byte[] toBytes(String key) {
		if (key == null) throw new IllegalArgumentException("empty key");
		try {
			return key.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] keyBytes(byte[] key) {
		// A valid AES length is cloned, so later changes to the caller's array leave the key
		// unchanged; e.g. a 10-byte key is hashed to 32 bytes, which gives AES-256.
		if (key.length == 16 || key.length == 24 || key.length == 32) return key.clone();
		try {
			return MessageDigest.getInstance("SHA-256").digest(key);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
