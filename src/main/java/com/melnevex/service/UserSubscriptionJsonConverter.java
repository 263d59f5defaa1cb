/*
 * Maps each JSON object to a UserSubscriptionInfo by passing it to that class's constructor.
 * UserSubscriptionDomain uses it to read its cached list.
 */
package com.melnevex.service;

import com.melnevex.data.UserSubscriptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSubscriptionJsonConverter extends JsonConverter<UserSubscriptionInfo>{

	@Override
	protected UserSubscriptionInfo parseCore(JSONObject json)
			throws JSONException {
		UserSubscriptionInfo userSubscriptionInfo = new UserSubscriptionInfo(json);
		return userSubscriptionInfo;
	}

}
