/*
 * Holds the parts of one HTTP request: its URL and, optionally, header properties and a body, both
 * null when the request is built from a URL alone.
 */
package com.melnevex.service;

import java.util.Hashtable;

public class HttpRequest {
	private String _url;
	private Hashtable _requestProperties;
	private byte[] _data;

	public HttpRequest(String url, Hashtable requestProperties, byte[] data) {
		_url = url;
		_requestProperties = requestProperties;
		_data = data;
	}

	public HttpRequest(String url) {
		this(url, null, null);
	}

	public String getUrl() {
		return _url;
	}

	public Hashtable getRequestProperties() {
		return _requestProperties;
	}

	public byte[] getData() {
		return _data;
	}
}
