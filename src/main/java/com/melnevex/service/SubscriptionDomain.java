/*
 * Reads the cached subscription list for one magazine from
 * root/<user>/shop/subscription/<code>.txt, decrypts it and decodes it as UTF-8 JSON. It also
 * builds a subscription request context for updates. newUpdatingRequest creates a fresh context on
 * every call and does not use its snapshot argument.
 */
package com.melnevex.service;

import android.util.Log;

import com.melnevex.Utils;
import com.melnevex.data.SubscriptionInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionDomain extends ObDomain<List<SubscriptionInfo>> {
	private String _magazineCode;
	public SubscriptionDomain(String magazineCode) {
		_magazineCode = magazineCode;
	}
	public String getMagazineCode() {
		return _magazineCode;
	}
	@Override
	protected ObDomainSnapshot<List<SubscriptionInfo>> takeSnapshotCore() {

		File file = new File(ConfiguationDevice.getAppRootFile(),
				ObClientRootContext.getServiceRoot().getUserContext()
						.getUserName()
						+ "/shop/subscription/" + _magazineCode + ".txt");
		// Remains an empty list when any read, decrypt or parse step throws, since it is
		// reassigned only after parse returns.
		List<SubscriptionInfo> listinfo = new ArrayList<SubscriptionInfo>();
		if (file.exists()) {
			try {
				byte[] result = Utils.readAllByte(file);
				result = Utils.decrypt(result);
				String jsonText = new String(result, "UTF-8");
				SubScriptionInfoJsonConverter jConvert = new SubScriptionInfoJsonConverter();
				listinfo = jConvert.listConverter().parse(jsonText);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JsonConvertException e) {
				Log.e("JsonConvertException", "convert json error");
			}catch (Exception e) {
				e.printStackTrace();
			}

		}else {
			// A missing file also yields an empty list.
			listinfo = new ArrayList<SubscriptionInfo>();
		}
		return new ObDomainSnapshot<List<SubscriptionInfo>>(listinfo);
	}
	@Override
	public ObDomainRequestContext<List<SubscriptionInfo>> newUpdatingRequest(
			ObDomainSnapshot<List<SubscriptionInfo>> snapshot) {

		ObClientServiceSession session = ObClientRootContext.getServiceRoot()
				.getSession();

		// Not stored in a field, so each call returns a new context.
		ObRequestBaseSubscriptionInfo subscriptionRequest = new ObRequestBaseSubscriptionInfo(
				_magazineCode, session);
		return subscriptionRequest;
	}

}
