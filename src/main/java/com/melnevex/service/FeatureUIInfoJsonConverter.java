/*
 * Reads the fields of one magazine issue from a JSON object. getString, getInt and getBoolean
 * throw JSONException if a key is missing or cannot be coerced, for example a PageCount of "abc".
 * A CoverUrl that is not a valid URL is printed and leaves coverUrl null instead of failing the
 * parse.
 */
package com.melnevex.service;

import com.melnevex.data.MagazineIssueInfo;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureUIInfoJsonConverter extends JsonConverter<MagazineIssueInfo> {

	// Reads and validates the fields but does not build an issue object
	@Override
	protected MagazineIssueInfo parseCore(JSONObject json) throws JSONException {
		String name = json.getString("MagazineName");
		String code = json.getString("MagazineIssueCode");
		String issueName = json.getString("IssueName");
		String headCode = json.getString("HeadCode");
		URL coverUrl = null;
		// getInt also accepts a numeric string, so "253" and 253 both give 253.
		int pageCount = json.getInt("PageCount");
		String parentCode = json.getString("ParentCode");
		String priceExpre = json.getString("PricesExpire");
		String date = json.getString("IssueDate");
		try {
			coverUrl = new URL(json.getString("CoverUrl"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// getBoolean accepts true or false, or the strings "true" and "false" in any case.
		boolean purchas = json.getBoolean("IsPurchased");
		MagazineIssueInfo magazineIssue = null;
		return magazineIssue;
	}
	
}
