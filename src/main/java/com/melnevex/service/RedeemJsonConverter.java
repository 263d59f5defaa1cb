/*
 * Builds a RedeemInfo from the nested object under key "d"; if "d" is missing or is not an object,
 * JSONException is thrown.
 */
package com.melnevex.service;

import com.melnevex.data.RedeemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemJsonConverter extends JsonConverter<RedeemInfo>{

	@Override
	protected RedeemInfo parseCore(JSONObject result) throws JSONException{
		
		RedeemInfo rinfo = new RedeemInfo(result.getJSONObject("d"));
		return rinfo;
	}
}
