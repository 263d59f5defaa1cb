/*
 * A checked exception wrapping whatever error stopped a JSON parse.
 */
package com.melnevex.service;

public class JsonConvertException extends Exception {
	private static final long serialVersionUID = 1L;

	public JsonConvertException(Throwable cause) {
		super(cause);
	}
}
