/*
 * An immutable pair of an HTTP status code and body text; the constants name the success code and
 * the 502 used as a default.
 */
package com.melnevex.service;

public class Response {
	private int _responseCode;
	public static final int HTTP_OK = 200;
	public static final int HTTP_BAD_GATEWAY = 502;
	private String _content;
	
	
	
	public String getContent() {
		return _content;
	}
	public int getResponseCode() {
		return _responseCode;
	}
	


	public Response(int responseCode, String content) {
		_responseCode = responseCode;
		_content = content;
	}
	
	
	
	
}
