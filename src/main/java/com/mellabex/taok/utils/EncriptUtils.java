package com.mellabex.taok.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The scheme shared with the server for passwords and the token: each request sends a random
 * key in clear, the cipher key is the first 16 hex chars of its MD5, and values are
 * AES/ECB/PKCS5Padding encrypted and Base64 encoded. Plain JDK, so the server can call it too.
 */
public class EncriptUtils {

	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A fresh random key of 16 letters and digits.
	 */
	public static String randomKey() {
		StringBuilder sb = new StringBuilder(16);
		for (int i = 0; i < 16; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * The cipher key for a random key: the first 16 lower-case hex chars of MD5(key).
	 */
	public static String getEncriptKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.substring(0, 16);
	}

	public static String encrypt(String plain, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(data);
	}

	public static String decrypt(String cipherText, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		byte[] data = cipher.doFinal(Base64.getDecoder().decode(cipherText));
		return new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * What the device keeps in place of a password: a fresh random salt and the PBKDF2 hash of the
	 * password with it, as "salt:hash".
	 */
	public static String hashPassword(String password) {
		return hashPassword(password, randomKey());
	}

	/**
	 * Whether password is the one a hashPassword result was made from. A kept value without a salt
	 * is a plain password that an earlier version stored, compared as it is.
	 */
	public static boolean checkPassword(String password, String stored) {
		int colon = stored == null ? -1 : stored.indexOf(':');
		return colon < 0 ? password.equals(stored) : stored.equals(hashPassword(password, stored.substring(0, colon)));
	}

	private static String hashPassword(String password, String salt) {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return salt + ":" + Base64.getEncoder().encodeToString(hash);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
