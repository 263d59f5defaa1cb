/*
 * Requests a session ID for the shared session, doing all of startCore's work on a new thread.
 * Under a lock on the session, a caller that finds the state Empty switches it to Starting and
 * performs the JSON POST. Other callers recheck the state outside the lock and, when it is Active,
 * post the current ID. A successful reply caches and activates the session, while a failed or
 * unparsed reply or an IOException resets it to Empty and posts "cannot connect server".
 */
package com.melnevex.service;

import android.os.Handler;

import com.melnevex.Utils;
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.service.ObClientServiceSession.State;

import java.io.File;
import java.io.FileInputStream;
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

public class SessionRequestContext_backup extends ObRequestContext<String> {
	
	private URL _url;
	private String _action;
	private String _jsonrequest;
	private ObClientServiceSession _session;
	
	public SessionRequestContext_backup(URL url, String action, String jsonrequest,
			ObClientServiceSession session) {
		_url = url;
		_action = action;
		_jsonrequest = jsonrequest;
		_session= session;
	}
	/**
	 * Always reports success with the session's current ID, tagged "session".
	 */
	public void sendMessage(){
		ObRequestResult<String> result  = new ObRequestResult<String>(_session.getSessionID(), "session", true);
		postResult(result);
	}

	/**
	 * Restores from the token in token.txt through the session returned by the root context and
	 * posts no result itself; it only updates that session's state, ID and token file.
	 */
	private void restoreSession() {
		ObRequestContext<String> restoreSession = ObClientRootContext.getServiceRoot().getSession().restoreSession(readFile("token"));
				
		
		restoreSession
				.setListener(new ObRequestListener<String>() {
					
					@Override
					public void requestDidStart() {
						
					}
					
					@Override
					public void requestDidFinishedWithResult(
							ObRequestResult<String> result) {
						
						if(result.isSuccess()){
							ObClientServiceSession session = ObClientRootContext.getServiceRoot().getSession();
							
						try {
							String data = new JSONObject(result.getData()).getString("d");

							// The text null under "d" means nothing was restored, so the token
							// file is deleted and the session is left Empty.
							if(data.equals("null")){
								deleteToken();
								session.setSessionState(State.Empty);		
							}
							else{
								// Builds the user context from the text of user.txt, which is null
								// if that file is missing.
								ObClientRootContext.getServiceRoot().newUserContext(readFile("user"));
								ConfiguationDevice.setLogon(true);
								addToCache(data.getBytes());
								session.setSessionID(data);
								session.setSessionState(State.Active);	
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						}
						else{
							deleteToken();
						}
					}
				});
				restoreSession.start(_context);
	}
	
	@Override
	protected void startCore(Handler handler) {
		Thread thread = new Thread(
				new Runnable() {
					
					@Override
					public void run() {
						boolean starting;
						// Checking and setting the state under one lock on _session means that,
						// among callers locking the same session, only one sees Empty and starts a
						// request.
						synchronized (_session) {
							starting = _session.getSessionState() == State.Empty;
							if (starting) {
								_session.setSessionState(State.Starting);
							}
						}
						if(starting){
							try{
								_jsonrequest.getBytes();
								URL url = new URL(_url, _action);
								
				
								DefaultHttpClient client  = new DefaultHttpClient(_session.getConnectionManager(), _session.getHttpParams());
								
								// The POST target comes from setJsonContentRequest, which
								// concatenates _url's text and _action.
								HttpPost post = setJsonContentRequest(_jsonrequest);
								HttpResponse response = client.execute(post);
								HttpEntity entity = response.getEntity();
								int responseCode = response.getStatusLine().getStatusCode();
			
								// Only a 200 reply with a "d" key returns early; other statuses, a
								// missing key, bad JSON or an IOException fall through to the
								// Empty reset and the failure result below.
								if(responseCode == 200){
									InputStream is2 = entity.getContent();
									byte[] dre = Utils.readAllByte(is2);
									
									String result = new String(dre, "UTF-8");
									try {
										JSONObject jresult = new JSONObject(result);
										if (jresult.has("d")){
											// The success sequence stores the cookies and the
											// token file, sets the state to Active, sets the ID,
											// posts the result and then calls
											// notificateWaitingSession(true).
											_session.setCookie(client.getCookieStore());
											String session = jresult.getString("d");
											addToCache(session.getBytes("UTF-8"));
											_session.setSessionState(State.Active);
											_session.setSessionID(session);
											postResult(ObRequestResult.succes(session, "session"));
											_session.notificateWaitingSession(true);
											return;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
			
								}
								else{
									client.clearResponseInterceptors();
									if (entity != null) {
										// Consuming the entity releases the connection back to the
										// session's connection manager.
										entity.consumeContent();
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							_session.setSessionState(State.Empty);
							ObRequestResult<String> result = new ObRequestResult<String>(null, "cannot connect server", false);
							postResult(result);
							_session.notificateWaitingSession(false);			
						}
						else if(_session.getSessionState() == State.Starting){
							addRequestSession();
						}
						else if(_session.getSessionState() == State.Active){
							postResult(ObRequestResult.succes(_session.getSessionID(),"session"));
							
						}
					}
				});
		
		
		thread.start();
	}
	private void addRequestSession() {
	}
	@Override
	protected void cancelCore() {

	}
	private HttpPost setJsonContentRequest(String json) {
		HttpPost post = new HttpPost(_url.toString()+_action);
		StringEntity ent =null;
	
		try {
			ent = new StringEntity(json, "UTF-8");
			ent.setContentEncoding("UTF-8");
			ent.setContentType("application/json");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	post.setEntity(ent);
		return post;
	}
	
	
	
	
	/**
	 * Overwrites token.txt in the app root with data; failures are only printed.
	 */
	private void addToCache(byte[] data){
		File path = new File(ConfiguationDevice.getAppRootFile(),"token.txt");
		FileOutputStream fos;
		try {
	
			fos = new FileOutputStream(path);
		
			try {
				fos.write(data);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
 	private boolean isSigned(){
 	     File file = new File(ConfiguationDevice.getAppRootFile(),"user.txt");
 	     return file.exists();
 	}
	/**
	 * Returns the UTF-8 text of nameFile plus ".txt", or null if the file cannot be opened or
	 * read; the stream is closed in finally even when reading fails.
	 */
	private String readFile(String nameFile){
		File path = new File(ConfiguationDevice.getAppRootFile(),nameFile+".txt");
		String data = null;
		 try {
			FileInputStream in = new FileInputStream(path);
			try {
				byte[] result = Utils.readAllByte(in);
				data  = new String(result,"UTF-8");
			} finally {
				in.close();
			}
			
		 } catch (FileNotFoundException e) {
			 e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return data;
	}
	/**
	 * Deletes token.txt from the app root.
	 */
	private void deleteToken(){
		File path = new File(ConfiguationDevice.getAppRootFile(),"token.txt");
		path.delete();		
		 path = new File(ConfiguationDevice.getAppRootFile(),"user.txt");
	}


}
