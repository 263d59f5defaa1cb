/*
 * Fetches the current user's subscription list through the session and stores an encrypted JSON
 * copy in the user's folder under one fixed file name. startCore first runs the superclass start
 * and then creates the inner request. The inner request's listener caches and writes successful
 * data, then sends every result, success or failure, to the handler as one message. cancelCore
 * stops the inner request before running the superclass cancel.
 */
package com.melnevex.service;

import android.os.Handler;
import android.os.Message;

import com.melnevex.Utils;
import com.melnevex.data.UserSubscriptionInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObRequestBaseUserSubscriptionInfo extends ObDomainRequestContext<List<UserSubscriptionInfo>> {
	private ObRequestContext<List<UserSubscriptionInfo>> _request;
	private ObClientServiceSession _session;
	/**
	 * Each successful result is appended, so the written array holds every item from every
	 * successful run of this instance.
	 */
	public JSONArray _jCache = new JSONArray();

	public ObRequestBaseUserSubscriptionInfo(ObClientServiceSession session) {
		this._session = session;
	}

	@Override
	protected void startCore(final Handler handler) {
		super.startCore(handler);
		_request = _session.requestUserSubscription();
		
		ObRequestListener<List<UserSubscriptionInfo>> listener = new ObRequestListener
				<List<UserSubscriptionInfo>>() {

			@Override
			public void requestDidFinishedWithResult(
					ObRequestResult<List<UserSubscriptionInfo>> obRequestResult) {
				// One message object serves both outcomes, and only the success branch touches the
				// cache, so a failure leaves the file as it was last written.
				Message msg = new Message();
				msg.obj = obRequestResult;
				if (obRequestResult.isSuccess()) {
					
					addToCache(obRequestResult.getData());
					JSONObject json = new JSONObject();
					try {
						
						json.put("d", _jCache);
						String jsonText = json.toString();
						writeJsonUserCache(jsonText.getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				handler.sendMessage(msg);
			}

			@Override
			public void requestDidStart() {

			}
		};

		_request.setListener(listener);
		_request.start(_context);
	}
	
	private void addToCache(
			List<UserSubscriptionInfo> listData) {
		int count = listData.size();
		for (int i=0; i<count; i++) {
			_jCache.put(listData.get(i).parseToJson());
		}
		
	}

	// Writes the encrypted cache to <user>/shop/subscription/usersubscription.txt
	private boolean writeJsonUserCache(byte[] data) {
		// The user folder comes from the root context's user name at the time the result arrives,
		// not at the time the request started.
		File rootDir = ConfiguationDevice.getAppRootFile();
		File pathRoot = new File(rootDir, ObClientRootContext.getServiceRoot().getUserContext().getUserName());
		if(!pathRoot.isDirectory() || !pathRoot.exists()) {
			pathRoot.mkdir();
		}
		File pathShop = new File(pathRoot, "shop");
		if (!pathShop.isDirectory() || !pathShop.exists()) {
			pathShop.mkdir();
		}
		File pathSub = new File(pathShop, "subscription");
		if (!pathSub.isDirectory() || !pathSub.exists()) {
			pathSub.mkdir();
		}
		File path = new File(pathSub, "usersubscription.txt");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(path);
			try {
				fos.write(Utils.encrypt(data));
				fos.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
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
		return false;
	}

	@Override
	protected void cancelCore() {

		if (_request != null)
			_request.cancel();

		super.cancelCore();
	}

}
