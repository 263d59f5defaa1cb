/*
 * Loads the current user's subscription list once from
 * root/<user>/shop/subscription/usersubscription.txt and caches that snapshot. It hands out one
 * shared request context for updates. Read, decrypt or parse failures leave an empty list.
 */
package com.melnevex.service;

import android.util.Log;

import com.melnevex.Utils;
import com.melnevex.data.UserSubscriptionInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserSubscriptionDomain  extends ObDomain<List<UserSubscriptionInfo>>{

	@Override
	protected ObDomainSnapshot<List<UserSubscriptionInfo>> takeSnapshotCore() {

		// The first snapshot, loaded or empty, is kept in _snapShot and returned on every later
		// call. Changes to the file, or to the user name in the path, after that point are not
		// picked up.
		if(_snapShot == null){
			File file = new File(ConfiguationDevice.getAppRootFile(),
					ObClientRootContext.getServiceRoot().getUserContext().getUserName()
							+ "/shop/subscription/" + "usersubscription" + ".txt");
			List<UserSubscriptionInfo> listinfo = new ArrayList<UserSubscriptionInfo>();
			if (file.exists()) {
				try {
					byte[] result = Utils.readAllByte(file);
					result = Utils.decrypt(result);
					String jsonText = new String(result, "UTF-8");
	
					UserSubscriptionJsonConverter jConvert = new UserSubscriptionJsonConverter();
					listinfo = jConvert.listConverter().parse(jsonText);
	
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JsonConvertException e) {
					Log.e("JsonConvertException",
							"convert json error");
				}catch (Exception e) {
					e.printStackTrace();
				}
	
			}else {
				listinfo = new ArrayList<UserSubscriptionInfo>();
			}
			_snapShot = new ObDomainSnapshot<List<UserSubscriptionInfo>>(listinfo);
		}
		return _snapShot;
	}
	
	/**
	 * Null until the first takeSnapshotCore call.
	 */
	private ObDomainSnapshot<List<UserSubscriptionInfo>> _snapShot;
	private ObRequestBaseUserSubscriptionInfo _obRequestContext;
	@Override
	public ObDomainRequestContext<List<UserSubscriptionInfo>> newUpdatingRequest(
			ObDomainSnapshot<List<UserSubscriptionInfo>> snapshot) {
		
		ObClientServiceSession session = ObClientRootContext.getServiceRoot().getSession();
		// Created once with the session and reused afterwards; the snapshot argument is not used.
		if(_obRequestContext != null){
			return _obRequestContext;
		}
		_obRequestContext = new ObRequestBaseUserSubscriptionInfo(session);
		return _obRequestContext;
		
	}
	

}
