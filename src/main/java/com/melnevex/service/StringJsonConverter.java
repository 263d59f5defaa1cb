/*
 * Turns each parsed JSON object into a String holding that object's JSON text.
 */
package com.melnevex.service;

import org.json.JSONException;
import org.json.JSONObject;

public class StringJsonConverter extends JsonConverter<String> {

	@Override
	protected String parseCore(JSONObject json) throws JSONException {

		return json.toString();
	}

}
