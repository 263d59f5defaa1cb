/*
 * Carries a request's data, message and success flag. fail always leaves the data null, and a
 * separate flag marks a new user session.
 */
package com.melnevex.service;

public class ObRequestResult<E> {
	private E _result;
	private String _message;
	private boolean _success;
	private boolean _isNewUser;

	public ObRequestResult(E result, String message, boolean isSuccess) {
		_result = result;
		_message = message;
		_success = isSuccess;
	}

	public void newUserSession() {
		_isNewUser = true;
	}
	
	/**
	 * Despite its name, this only reads the flag set by newUserSession and does not clear it.
	 */
	public boolean resetNewUser() {
		return _isNewUser;
	}

	public static <E> ObRequestResult<E> succes(E result, String message) {
		return new ObRequestResult<E>(result, message, true);
	}

	public static <E> ObRequestResult<E> fail(String message) {
		return new ObRequestResult<E>(null, message, false);
	}

	public E getData() {
		return _result;
	}

	public boolean isSuccess() {
		return _success;
	}

	public String getMessage() {
		return _message;
	}
}
