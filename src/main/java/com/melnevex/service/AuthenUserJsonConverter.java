/*
 * Builds an AuthenUserInfo from the "d" object of an authentication response; a missing or
 * non-object "d" makes getJSONObject throw JSONException to the caller.
 */
package com.melnevex.service;

import com.melnevex.data.AuthenUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenUserJsonConverter extends JsonConverter<AuthenUserInfo> {
	@Override
	protected AuthenUserInfo parseCore(JSONObject json) throws JSONException {
		JSONObject jData = json.getJSONObject("d");
		AuthenUserInfo info = new AuthenUserInfo(jData);
		return info;
	}
}
