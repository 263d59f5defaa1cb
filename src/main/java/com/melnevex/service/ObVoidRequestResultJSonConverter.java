/*
 * Parses a reply whose success flag and message sit inside the "d" object into a data-less request
 * result.
 */
package com.melnevex.service;

import org.json.JSONException;
import org.json.JSONObject;

public class ObVoidRequestResultJSonConverter extends JsonConverter< ObVoidRequestResult >{

	public ObVoidRequestResultJSonConverter() {
		super();
		
	}
	
	@Override
	protected ObVoidRequestResult parseCore(JSONObject json) throws JSONException {
		
		// All three keys are read with required getters, so a missing one raises JSONException.
		JSONObject jData = json.getJSONObject("d");
		
		boolean isSuccess = jData.getBoolean("IsSuccess");
		String message = jData.getString("Message");
		
		ObVoidRequestResult result = new ObVoidRequestResult(null, message, isSuccess);
		
		return result;
	}

}
