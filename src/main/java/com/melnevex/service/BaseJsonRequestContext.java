/*
 * POSTs a fixed JSON body to an action path resolved against a base URL, and reports the outcome
 * to a Handler. startCore does the network work on a new thread and sends exactly one Message
 * whose obj is the result. Only HTTP 200 counts as success, with the body decoded as UTF-8 and
 * tagged "json". Any other status, or an IOException, gives a failure with the text "cannot
 * connect server".
 */
package com.melnevex.service;

import android.os.Handler;
import android.os.Message;

import com.melnevex.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BaseJsonRequestContext extends ObRequestContext<ObVoidRequestResult>{
	private String _jsonrequest;
	private URL _url;
	private String _action;
	public BaseJsonRequestContext(URL url,String action,String jsonrequest){
		_url = url;
		_action = action;
		_jsonrequest = jsonrequest;
	}

	@Override
	protected void startCore(final Handler handler) {
		// Resolved on the calling thread before the worker starts; with a base path ending in
		// "/svc/" and action "Login" the result ends in "/svc/Login", but without the trailing
		// slash the last base segment is replaced.
		final URL url = newURL();
		final String json = _jsonrequest;
		new Thread(new Runnable(){
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					// Content-Length must count bytes, not characters, so the string is encoded
					// first; for example "é" is one char but two bytes in UTF-8.
					byte[] jdata = json.toString().getBytes();
					connection = (HttpURLConnection)url.openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json");
					connection.setRequestProperty("Content-Length", Integer.toString(jdata.length));
					OutputStream requestStream = connection.getOutputStream();
					requestStream.write(jdata);
					requestStream.close();
					// Reading the status is what completes the exchange, so it must come after the
					// body stream is closed.
					int response = connection.getResponseCode();
					if(response == 200){
						InputStream responseStream = connection.getInputStream();
						byte[] responseBytes = Utils.readAllByte(responseStream);
						String result = new String(responseBytes,"UTF-8");
						Message msg = new Message();
						if (response == 200) {
							msg.obj = ObRequestResult.succes(result,"json");
						}
						// The response stream is closed before the message goes out, so the
						// handler never gets a result while the stream is still open.
						responseStream.close();
						handler.sendMessage(msg);
						
					}else{
						Message msg = new Message();
						msg.obj = ObRequestResult.fail("cannot connect server");
						handler.sendMessage(msg);
					}
					
				} catch (IOException e) {
					// On IOException a failure message is sent to the handler.
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = ObRequestResult.fail("cannot connect server");
					handler.sendMessage(msg);
				} finally {
					// Runs on every path, including after the message has been sent.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
			
		}).start();
	}

	@Override
	protected void cancelCore() {
		
	}
	
	/**
	 * Returns null when the base and action cannot form a valid URL; the exception is only
	 * printed.
	 */
	private URL newURL() {
		URL url = null;
		try {
			url = new URL(_url, _action);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

}
