/*
 * Converts one JSON object into a MagazineInfo by handing it to that class's JSON constructor.
 */
package com.melnevex.service;

import com.melnevex.data.MagazineInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineInfoJsonConverter extends JsonConverter<MagazineInfo>
{

	@Override
	protected MagazineInfo parseCore(JSONObject json) throws JSONException
	{
		MagazineInfo info = new MagazineInfo(json);
		return info;
	}

}
