/*
 * Converts one JSON object into a MagazineIssueInfo through its JSON constructor;
 * LibraryIssueDomain and LibraryBookSampleDomain use it through listConverter.
 */
package com.melnevex.service;

import com.melnevex.data.MagazineIssueInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineIssueJsonConverter extends JsonConverter<MagazineIssueInfo>
{

	@Override
	protected MagazineIssueInfo parseCore(JSONObject json) throws JSONException
	{
		MagazineIssueInfo info = new MagazineIssueInfo(json);
		return info;
	}
}
