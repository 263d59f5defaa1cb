/*
 * Reads a magazine's code, revision, hash and sort index from a JSON object in that order. If any
 * key is missing or has the wrong type, the stack trace is printed, and that field and every later
 * one keep their defaults of null or 0.
 */
package com.melnevex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaMagazineInfo {
	private static final String CODE = "Code";
	private static final String REVISION = "Revision";
	private static final String HASH = "Hash";
	private static final String SORTINDEX = "SortIndex";

	private String _code;
	private int _revision;
	private String _hash; 
	private int _sortIndex;
	
	public MetaMagazineInfo(JSONObject subscriptionJson) {
	
		try {
			_code = subscriptionJson.getString(CODE);
			_revision = subscriptionJson.getInt(REVISION);
			_hash = subscriptionJson.getString(HASH);
			_sortIndex = subscriptionJson.getInt(SORTINDEX);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getCode() {
		return _code;
	}
	
	public int getRevision() {
		return _revision;
	}
	
	public String getHash() {
		return _hash;
	}
	public int getSortIndex() {
	    return _sortIndex;
	}
}
