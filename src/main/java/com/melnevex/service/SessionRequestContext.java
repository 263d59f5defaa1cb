/*
 * Obtains a session ID for the shared ObClientServiceSession and posts it as this context's
 * result. startCore branches on the session state. An empty session is restored from the token in
 * token.txt or requested anew by a JSON POST. A starting session gets this context registered with
 * it, and an active one has its current ID posted at once. Outcomes are reported by posting a
 * result and calling notificateWaitingSession with a success flag.
 */
package com.melnevex.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.melnevex.Utils;
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.service.ObClientServiceSession.State;
import com.melnevex.ui.SigninPage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionRequestContext extends ObRequestContext<String> {

	private URL _url;
	private String _action;
	private String _jsonrequest;
	private ObClientServiceSession _session;
	
	/**
	 * The username captured before the sign-in page opens, compared afterwards to detect a
	 * different user signing in.
	 */
	private String _userRequestRestore;
	
	/**
	 * Codes appended to failure text: 301 when a new-session request made after a restore fails,
	 * 302 when a plain new-session request or restore reply parsing fails, and 303 when sign-in
	 * could not identify the user.
	 */
	private static final int ERROR_REQUESTSESSION = 301;
	private static final int ERROR_CANNOT_RESTORE_SESSION = 302;
	private static final int ERROR_AUTHEN_USER = 303;


	public SessionRequestContext(URL url, String action,
			String jsonrequest,
			ObClientServiceSession session) {
		_url = url;
		_action = action;
		_jsonrequest = jsonrequest;
		_session = session;
	}
	
	/**
	 * Posts the session's current ID, tagged "session", with the caller's success flag.
	 */
	public void sendMessage(boolean isSuccess ){
		
		ObRequestResult<String> result = new ObRequestResult<String>(_session.getSessionID(),"session",isSuccess);
		postResult(result);
	}

	/**
	 * When token.txt is missing, readFile returns null and a new session is requested directly.
	 * Otherwise the saved token is passed to the root session's restore context, whose reply
	 * decides between adopting the returned ID and falling back to a new session.
	 */
	private void restoreSession() {
		String oldSession = readFile("token");
		System.out.println("old sessionID " + (oldSession != null ? "found" : "null"));

		if (oldSession != null) {

			ObRequestContext<String> restoreSession = ObClientRootContext
					.getServiceRoot().getSession().restoreSession(oldSession);

			restoreSession.setListener(new ObRequestListener<String>() {

				@Override
				public void requestDidStart() {

				}

				@Override
				public void requestDidFinishedWithResult(
						ObRequestResult<String> result) {

					if (result.isSuccess()) {
						try {
							String data = new JSONObject(result.getData())
									.getString("d");
							// A "d" value equal to the text null means no session was restored, so
							// the token file is removed before a new session is requested.
							if (data.equals("null")) {
								deleteToken();
								requestnewSession(true);
								
							} else {
								ConfiguationDevice.setLogon(true);
								addToCache(data.getBytes("UTF-8"));
				
								_session.setSessionID(data);
								_session.setSessionState(ObClientServiceSession.State.Active);
								System.out.println("Restore Success");
								postResult(ObRequestResult.succes(_session.getSessionID(), "session"));
								_session.notificateWaitingSession(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							_session.setSessionState(ObClientServiceSession.State.Empty);
							postResult(new ObRequestResult<String>(null, "error code : " + ERROR_CANNOT_RESTORE_SESSION, false));
							_session.notificateWaitingSession(false);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						// A failed restore request also discards the token and falls back to a new
						// session with fromRestore set to true.
						deleteToken();
						requestnewSession(true);
					}
				}
			});
			restoreSession.start(_context);
		} else {
			requestnewSession(true);
		}
	}

	/**
	 * POSTs _jsonrequest through a DefaultHttpClient that shares the session's connection manager
	 * and parameters. Only a 200 reply whose JSON has a "d" key returns early. Any other status, a
	 * missing "d", bad JSON or any exception falls through to the reset and error result at the
	 * end.
	 */
	private void requestnewSession(boolean fromRestore) {
		try {
			DefaultHttpClient client = new DefaultHttpClient(
					_session.getConnectionManager(), _session.getHttpParams());

			HttpPost post = setJsonContentRequest(_jsonrequest);
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			int responseCode = response.getStatusLine().getStatusCode();

			if (responseCode == 200) {
				InputStream is2 = entity.getContent();
				byte[] dre = Utils.readAllByte(is2);

				String result = new String(dre, "UTF-8");
				try {
					JSONObject jresult = new JSONObject(result);
					if (jresult.has("d")) {
						// Stores the client's cookie store, which holds the cookies from this
						// reply, on the session.
						_session.setCookie(client.getCookieStore());
						String session = jresult.getString("d");
						addToCache(session.getBytes("UTF-8"));
						_session.setSessionState(ObClientServiceSession.State.Active);
						_session.setSessionID(session);
						
						// After a restore has fallen back to a new session, the current username
						// is saved and SigninPage is started with a ResultReceiver under the extra
						// "serviceReceiver". The outcome is posted only when that receiver fires.
						if(fromRestore){
							_userRequestRestore = ObClientRootContext.getServiceRoot().getUserContext().getUserName();
							
							
							Intent i = new Intent(_context, SigninPage.class);

							// Created with a null Handler, so onReceiveResult runs on whichever
							// thread delivers the result.
							ResultReceiver re = new ResultReceiver(null) {

								@Override
								protected void onReceiveResult(int resultCode,
										Bundle resultData) {

									// 89: the sign-in page could not identify the user
									if(resultCode == 89){
										System.out.println("indentify user faile");
										_session.setSessionState(ObClientServiceSession.State.Empty);
										ObRequestResult<String> result = new ObRequestResult<String>(null, "error code : " + ERROR_AUTHEN_USER, false);
										postResult(result);
										_session.notificateWaitingSession(false);
										return;
									}else{
										// The same username as before sign-in posts success. A
										// different one posts a failed result tagged userChange
										// and skips the success notification.
										if (_userRequestRestore.equals(ObClientRootContext.getServiceRoot().getUserContext().getUserName())){
											System.out.println("identify user success sameuser");
											postResult(ObRequestResult.succes(_session.getSessionID(), "session"));
										} else {
											ObRequestResult<String> change = new ObRequestResult<String>("userHasChange", "userChange", false);
											postResult(change);
											_session.notificateWaitingSession(false);
											return;
										}
									}
									_session.notificateWaitingSession(true);
									super.onReceiveResult(resultCode, resultData);
								}
							};

							i.putExtra("serviceReceiver", re);
							_context.startActivity(i);
							return;
						}

						postResult(ObRequestResult.succes(session, "session"));
						_session.notificateWaitingSession(true);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else{
				if (entity != null) {
					entity.consumeContent();
				}
				client.clearResponseInterceptors();
				client.clearRequestInterceptors();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on every path of the request above that did not return early; the state is reset
		// to Empty so that a later startCore can try again.
		_session.setSessionState(ObClientServiceSession.State.Empty);
		
		ObRequestResult<String> result;
		if(fromRestore){
			result = new ObRequestResult<String>(null, "error code : " + ERROR_REQUESTSESSION, false);
		}else{
			result = new ObRequestResult<String>(null, "error code : " + ERROR_CANNOT_RESTORE_SESSION, false);
		}
		postResult(result);
		_session.notificateWaitingSession(false);
	}

	@Override
	protected void startCore(Handler handler) {
		if (_session.getSessionState() == ObClientServiceSession.State.Empty) {
			_session.setSessionState(ObClientServiceSession.State.Starting);
			
			
			// The static flag is set before restoring, so only the first signed-in start while
			// it is false attempts a restore; any later start requests a new session.
			if (isSigned() && ConfiguationDevice.isRestored == false) {
				ConfiguationDevice.isRestored = true;
				restoreSession();
			} else{
				// The blocking POST runs on a separate thread here, while the restore path starts
				// on the calling thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						requestnewSession(false);
					}
				}).start();
			}
		} else if (_session.getSessionState() == ObClientServiceSession.State.Starting) {
			// Another start is already in progress, so this context is handed to
			// addRequesterSession instead of sending a second request.
			addRequestSession();
		} else if(_session.getSessionState() == ObClientServiceSession.State.Active){
			postResult(ObRequestResult.succes(_session.getSessionID(), "session"));
		}
	}

	private void addRequestSession() {
		_session.addRequesterSession(this);
	}

	@Override
	protected void cancelCore() {

	}

	private HttpPost setJsonContentRequest(String json) {
		// Joins _url's text and _action by plain concatenation with no separator, so _url must
		// already end where the action name begins.
		HttpPost post = new HttpPost(_url.toString() + _action);
		StringEntity ent = null;
		try {
			ent = new StringEntity(json, "UTF-8");
			ent.setContentEncoding("UTF-8");
			ent.setContentType("application/json");

		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		post.setEntity(ent);
		return post;
	}

	/**
	 * Overwrites token.txt in the app root; write and close errors are only printed.
	 */
	private void addToCache(byte[] data) {
		File path = new File(ConfiguationDevice.getAppRootFile(),
				"token.txt");
		FileOutputStream fos;
		try {

			fos = new FileOutputStream(path);

			try {
				fos.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Treats the presence of user.txt as being signed in; its contents are not read.
	 */
	private boolean isSigned() {
		File file = new File(ConfiguationDevice.getAppRootFile(),
				"user.txt");
		return file.exists();
	}

	/**
	 * Returns the UTF-8 text of nameFile plus ".txt", or null when that file is missing or
	 * unreadable.
	 */
	private String readFile(String nameFile) {
		File path = new File(ConfiguationDevice.getAppRootFile(), nameFile
				+ ".txt");
		String data = null;
		try {
			byte[] result = Utils.readAllByte(path);
			data = new String(result, "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	private void deleteToken() {
		File path = new File(ConfiguationDevice.getAppRootFile(),
				"token.txt");
		
		path.delete();		
	}
}
