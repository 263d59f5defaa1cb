/*
 * Builds a MobileDetectClientInfo from a response whose payload sits under the "d" key. A missing
 * "d", or one that is not an object, throws JSONException.
 */
package com.melnevex.service;

import com.melnevex.data.MobileDetectClientInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileDetectClinetInfoJsonConverter extends JsonConverter<MobileDetectClientInfo>{

	@Override
	protected MobileDetectClientInfo parseCore(JSONObject json)
			throws JSONException {
		JSONObject dataJson = json.getJSONObject("d");
		MobileDetectClientInfo info = new MobileDetectClientInfo(dataJson);
		return info;
	}
	
}
