/*
 * Parses a JSON object into a MetaMagazineInfo by passing the whole object to that type's
 * constructor.
 */
package com.melnevex.service;

import com.melnevex.data.MetaMagazineInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaMagazineInfoJsonConverter extends JsonConverter<MetaMagazineInfo>{

	@Override
	protected MetaMagazineInfo parseCore(JSONObject json) throws JSONException {
		MetaMagazineInfo info= new MetaMagazineInfo(json);
		
		return info;
	}

}
