/*
 * Maps each JSON object to a SubscriptionInfo by passing it to that class's constructor, for
 * reading subscription lists.
 */
package com.melnevex.service;

import com.melnevex.data.SubscriptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SubScriptionInfoJsonConverter extends
		JsonConverter<SubscriptionInfo> {

	@Override
	protected SubscriptionInfo parseCore(JSONObject json)
			throws JSONException {
		SubscriptionInfo info = new SubscriptionInfo(json);
		return info;
	}

}
