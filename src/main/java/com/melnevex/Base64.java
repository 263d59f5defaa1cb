package com.melnevex;

public class Base64 {

	/**
	 * Standard alphabet with '=' padding and no line breaks.
	 */
	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
