/*
 * Fetches the subscription list for one magazine code through the session and, on success, also
 * stores an encrypted JSON copy on disk before passing the result on. startCore creates the inner
 * request and gives it a listener. That listener appends each returned item's JSON to _jCache,
 * wraps the whole array as {"d": [...]}, writes it under the signed-in user's folder, and then
 * sends the result to the handler given by start. cancelCore only stops the inner request.
 */
package com.melnevex.service;

import android.os.Handler;
import android.os.Message;

import com.melnevex.Utils;
import com.melnevex.data.SubscriptionInfo;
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

public class ObRequestBaseSubscriptionInfo extends ObDomainRequestContext<List<SubscriptionInfo>> {
	
	private ObClientServiceSession _session;
	private String _magazineCode;
	private ObRequestContext<List<SubscriptionInfo>> _request;
	/**
	 * Successful results are appended and nothing in this class clears the array, so a second
	 * successful run writes the earlier items again, followed by the new ones.
	 */
	public JSONArray _jCache = new JSONArray();

	public ObRequestBaseSubscriptionInfo(String magazineCode, ObClientServiceSession session) {
		this._session = session;
		this._magazineCode = magazineCode;
	}
	@Override
	protected void startCore(final Handler handler) {
		// cancelCore checks for null because this field stays null until this line has run.
		_request = _session.requestSubScriptionMagazine(_magazineCode);
	
		ObRequestListener<List<SubscriptionInfo>> listener = new ObRequestListener<List<SubscriptionInfo>>() {

			@Override
			public void requestDidFinishedWithResult(
					ObRequestResult<List<SubscriptionInfo>> obRequestResult) {
				if (obRequestResult.isSuccess()) {
					Message msg = new Message();
					msg.obj = obRequestResult;
					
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
					// The handler is the one built in ObRequestContext.start, whose callback
					// passes the result to resultFinished and so to this request's own listener.
					handler.sendMessage(msg);
				} else {
					// A failed result skips the cache and is forwarded unchanged, so the file on
					// disk keeps the last successful list.
					Message msg = new Message();
					msg.obj = obRequestResult;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void requestDidStart() {

			}

		};
		_request.setListener(listener);
		_request.start(this._context);
	}

	@Override
	protected void cancelCore() {
		// A cancelled inner request delivers nothing, so no late result reaches this context.
		if (_request != null) {
			_request.cancel();
		}
	}
	
	private void addToCache(
			List<SubscriptionInfo> listData) {
		int count = listData.size();
		for (int i=0; i<count; i++) {
			_jCache.put(listData.get(i).parseToJson());
		}
		
	}

	// Writes the encrypted cache to <user>/shop/subscription/<magazineCode>.txt
	private boolean writeJsonUserCache(byte[] data) {
		File rootDir = ConfiguationDevice.getAppRootFile();
		// Each level is made with a single mkdir, so the user folder, shop and subscription must
		// be created in this order; FileOutputStream throws FileNotFoundException if any level is
		// missing.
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
		File path = new File(pathSub, _magazineCode+".txt");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(path);
			try {
				// Utils.encrypt turns the UTF-8 JSON bytes into the stored form; any failure is
				// printed and the method returns false instead of throwing.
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
}
