/*
 * Carries the outcome of an authentication call, a success flag and a message, along with name and
 * test-user fields. One shared instance is created when the class loads, and getInstantUser hands
 * it out.
 */
package com.melnevex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenUserInfo {
	private static AuthenUserInfo _self = new AuthenUserInfo();
	
	private String _result;
	private boolean _test;
	private String _fname;
	private String _lname;
	private String _message;
	private boolean _success;
	
	public void setIsSuccess( boolean isSuccess ){
		_success = isSuccess;
	}
	public boolean IsSuccess() {
		return _success;
	}
	
	public void setMessage( String message ){
		_message = message;
	}

	public AuthenUserInfo() {
		
	}
	
	/**
	 * Both keys are required: getBoolean and getString throw JSONException when IsSuccess or
	 * Message is absent.
	 */
	public AuthenUserInfo(JSONObject json) throws JSONException{
		_success = json.getBoolean("IsSuccess");
		_message = json.getString("Message");
		
	}
	
	public String getFirstName() {
		return _fname;
	}
	
	public String getLastName() {
		return _lname;
	}
	
	public boolean isUserTest() {
		return _test;
	}
	
	public String getResulte() {
		return _result;
	}
	
	public String getMessage() {
		return _message;
	}
	
	public static AuthenUserInfo getInstantUser() {
		return _self;
	}
	
	
}
