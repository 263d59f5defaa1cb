package com.melnevex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for the app's local files: caches, covers and pages are kept encrypted with one fixed
 * key, so they can be read back only through decrypt.
 */
public class Utils {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final byte[] KEY = "melnevex.local.k".getBytes();
	private static final byte[] IV = "melnevex.local.v".getBytes();

	/**
	 * Reads the whole file, closing it whether or not the read succeeds.
	 */
	public static byte[] readAllByte(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			return readAllByte(in);
		} finally {
			in.close();
		}
	}

	public static byte[] readAllByte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	/**
	 * A new cipher each call, since covers are written from several threads at once.
	 */
	public static Cipher getCipher() {
		return newCipher(Cipher.ENCRYPT_MODE);
	}

	public static byte[] encrypt(byte[] plain) throws Exception {
		return newCipher(Cipher.ENCRYPT_MODE).doFinal(plain);
	}

	public static byte[] decrypt(byte[] data) throws Exception {
		return newCipher(Cipher.DECRYPT_MODE).doFinal(data);
	}

	private static Cipher newCipher(int mode) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return cipher;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
