/*
 * Reads one issue's meta record from JSON into a MetaMagazineIssueInfo.
 */
package com.melnevex.service;

import com.melnevex.data.MetaMagazineIssueInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaMagazineIssueJsonConverter extends JsonConverter<MetaMagazineIssueInfo>{

	@Override
	protected MetaMagazineIssueInfo parseCore(JSONObject json)
			throws JSONException {
		String magazineIssueCode = json.getString("Code");
		
		// Hash is optional and defaults to an empty string. Code, Revision and SortIndex are
		// required, and each throws JSONException when missing or of the wrong type.
		String hashCode = json.optString("Hash");
		int revision = json.getInt("Revision");
		int sortIndex = json.getInt("SortIndex");
		MetaMagazineIssueInfo meta = new MetaMagazineIssueInfo(magazineIssueCode,revision,sortIndex,hashCode);
		return meta;
	}

}
