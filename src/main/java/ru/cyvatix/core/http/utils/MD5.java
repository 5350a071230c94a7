/*
 * Lazily created shared helper that returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex
 * characters.
 */
package ru.cyvatix.core.http.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	private static MD5 instance;
	private MessageDigest digest;

	private MD5() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public static MD5 getInstance() {
		if (instance == null)
			instance = new MD5();

		return instance;
	}

	/**
	 * Synchronized because every caller shares the single MessageDigest, and reset plus digest
	 * must run without interleaving.
	 */
	public synchronized String hash(String s) {
		digest.reset();

		byte[] data = null;
		try {
			data = digest.digest(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		String hash = toHex(data);

		// BigInteger drops leading zeros. For example, a digest starting with byte 0x00 yields 30
		// hex characters, and this loop prepends two zeros to restore 32.
		while (32 - hash.length() > 0) {
			hash = "0" + hash;
		}
		return hash;
	}

	private static String toHex(byte[] bytes) {
		BigInteger bi = new BigInteger(1, bytes);
		return bi.toString(16).toLowerCase();
	}
}
