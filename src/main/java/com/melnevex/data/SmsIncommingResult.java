/*
 * Immutable pair of a success flag and a promotion code, both fixed by the constructor.
 */
package com.melnevex.data;

public class SmsIncommingResult {
	private boolean _success;
	private String _promotionCode;
	
	public SmsIncommingResult(boolean success, String promotionCode) {
		_success = success;
		_promotionCode = promotionCode;
	}
	
	public boolean isSuccess() {
		return _success;
	}
	public String getCode() {
		return _promotionCode;
	}
}
