package com.melnevex.data;

/**
 * An SMS purchase: the message is sent to the address on behalf of the user.
 */
public class SmsInfo {
	private String _userName;
	private String _purchaseCode;
	private String _message;
	private String _address;

	public SmsInfo(String userName, String purchaseCode, String message, String address) {
		_userName = userName;
		_purchaseCode = purchaseCode;
		_message = message;
		_address = address;
	}

	public String getAddress() {
		return _address;
	}

	public String getMessage() {
		return _message;
	}
}
