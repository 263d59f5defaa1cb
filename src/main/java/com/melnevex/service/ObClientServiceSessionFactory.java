/*
 * Builds one ObClientServiceSession on the first getSession call, using the URL set by then, and
 * returns that instance afterwards.
 */
package com.melnevex.service;

import java.net.URL;

public class ObClientServiceSessionFactory {
	private ObClientServiceSession _session;
	private URL _url;

	public void setURL(URL url) {
		_url = url;
	}

	public ObClientServiceSession getSession() {
		if (_session == null) {
			_session = new ObClientServiceSession(_url);
		}
		return _session;
	}
}
