package com.melnevex.service;

import com.melnevex.data.PriceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfoJsonConverter extends JsonConverter<PriceInfo> {

	public PriceInfoJsonConverter() {
		super();
	}

	@Override
	protected PriceInfo parseCore(JSONObject json) throws JSONException {

		PriceInfo priceInfo = new PriceInfo(json);
		
		return priceInfo;
	}

}
