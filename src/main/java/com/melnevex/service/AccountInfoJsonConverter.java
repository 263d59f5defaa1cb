/*
 * Unwraps the "d" object of a response and builds an AccountInfo from it; getJSONObject throws
 * JSONException if "d" is missing or is not an object.
 */
package com.melnevex.service;

import com.melnevex.data.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoJsonConverter extends JsonConverter<AccountInfo> {
	@Override
	protected AccountInfo parseCore(JSONObject json) throws JSONException {
		JSONObject jresult = json.getJSONObject("d");
		AccountInfo info = new AccountInfo(jresult);
		return info;
	}
}
