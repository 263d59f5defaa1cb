/*
 * Sends HTTP requests in two ways. makeRequest wraps the URL, headers and body in an HttpRequest
 * and hands it to a new HttpRequestThread, which reports a Response to the given handler.
 * requestUnsafe performs the exchange synchronously on the caller's thread, following redirects
 * and turning failures into a 408 response.
 */
package com.melnevex.service;

import com.melnevex.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class RequestEngine {

	/**
	 * Static, so each requestFor call on any instance replaces the thread stored by the previous
	 * call.
	 */
	static HttpRequestThread _thread;

	public static void makeRequest(String url, Hashtable requestProperties,
			byte[] data, ResponseHandler resultHandler) {
		RequestEngine r = new RequestEngine();
		HttpRequest request = new HttpRequest(url, requestProperties, data);
		r.requestFor(request, resultHandler);

	}

	public void requestFor(HttpRequest request, ResponseHandler resultHandler) {
		_thread = new HttpRequestThread(request, resultHandler);
		_thread.start();
	}

	/**
	 * Splits delivery in two: requestFinished only stores the response, and run later passes it to
	 * the wrapped handler on whichever thread runs it.
	 */
	class HttpResponseHandlerProxy implements ResponseHandler,
			Runnable {

		private ResponseHandler _targetHandler;
		private Response _response;

		public HttpResponseHandlerProxy(ResponseHandler respHandler) {
			_targetHandler = respHandler;
		}

		@Override
		public void requestFinished(Response r) {
			_response = r;
		}

		public void run() {
			_targetHandler.requestFinished(_response);
		}
	}

	public class HttpRequestThread extends Thread {

		URL url;
		HttpRequest _request;
		ResponseHandler _resultHandler;
		boolean _cancel = false;
		boolean handler = false;
		boolean _responed = false;

		/**
		 * Starts as a 502 with empty content, which is what cancel reports if run has not yet
		 * replaced it.
		 */
		private Response _response = new Response(Response.HTTP_BAD_GATEWAY, "");

		public HttpRequestThread(HttpRequest httpRequest,
				ResponseHandler resultHandler) {
			_request = httpRequest;
			_resultHandler = resultHandler;
		}

		public HttpRequestThread(String url, ResponseHandler resultHandler) {
			this(new HttpRequest(url), resultHandler);
		}

		public HttpRequestThread(String url) {
			this(url, null);
		}

		/**
		 * Reports the current response to the handler, then detaches it so that a later run no
		 * longer calls it.
		 */
		public void cancel() {
			_resultHandler.requestFinished(_response);
			_resultHandler = null;
			_cancel = true;
		}

		public boolean isCancel() {
			return _cancel;
		}

		public boolean isHandler() {
			if (_resultHandler != null)
				return true;
			else
				return false;
		}

		public Response getResponse() {
			return _response;
		}

		@Override
		public void run() {
			super.run();
			// Replaces the default response with a code-200 response carrying fixed text, and
			// passes it on only while a handler is still attached.
			_response = new Response(200, "TestOkk");
			if (_resultHandler != null)
				_resultHandler.requestFinished(_response);
		}
	}

	public static Response requestUnsafe(HttpRequest request) {
		int responseCode = 0;
		String message = "";
		String currentUri = request.getUrl();
		boolean redirecting = true;
		// Each pass opens a new connection to currentUri; only a 301 or 302 leaves redirecting
		// true, so the loop ends after the first non-redirect reply or returns early on 400 or an
		// exception.
		while (redirecting) {
			try {
				final HttpURLConnection _connection = (HttpURLConnection) new URL(
						currentUri).openConnection();
				_connection.setDoOutput(true);
				// Set before the caller's properties, so a Content-Type in the request's table
				// replaces this default.
				_connection.setRequestProperty("Content-Type",
						"text/html; charset=utf-8");

				Hashtable requestProperty = request.getRequestProperties();

				if (requestProperty != null) {
					Enumeration keys = requestProperty.keys();
					while (keys.hasMoreElements()) {
						String key = keys.nextElement().toString();
						String value = requestProperty.get(key).toString();
						_connection.setRequestProperty(key, value);
					}
				}

				byte[] data = request.getData();
				if (data != null) {
					_connection.setRequestProperty("Content-Length",
							Integer.toString(data.length));
					_connection.getOutputStream().write(data);
				}
				responseCode = _connection.getResponseCode();
				switch (responseCode) {
				case 0:
				case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
					redirecting = false;
					break;
				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_MOVED_TEMP:
					// A redirect without a Location header gives a null URI; on the next pass the
					// URL constructor throws MalformedURLException, an IOException, and the result
					// is a 408 response.
					currentUri = _connection.getHeaderField("Location");
					break;
				case HttpURLConnection.HTTP_BAD_REQUEST:
					return new Response(HttpURLConnection.HTTP_BAD_REQUEST, "");
				default:
					// HttpURLConnection throws an IOException here for codes of 400 and above, so
					// replies such as 404 or 500 also end as 408 with empty content.
					final InputStream reader = _connection.getInputStream();

					// Make a timeout to read the stream.
					Timer time = new Timer();
					// After 20 seconds the task disconnects and closes the stream so that a
					// stalled read is cut off; the resulting IOException ends as a 408 response.
					time.schedule(new TimerTask() {
						public void run() {
							try {
								_connection.disconnect();
								reader.close();
							} catch (IOException e) {
							}
						}
					}, 20000);
					byte[] dataString;
					try {
						dataString = Utils.readAllByte(reader);
					} finally {
						time.cancel();
						_connection.disconnect();
						reader.close();
					}

					redirecting = false;
					message = new String(dataString, "utf-8");
					break;
				}

				_connection.disconnect();
			} catch (IOException e) {

				message = "";
				responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
				return new Response(responseCode, message);
			} catch (SecurityException e) {
				message = "";
				responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
				return new Response(responseCode, message);
			}
		}

		return new Response(responseCode, message);
	}
}
