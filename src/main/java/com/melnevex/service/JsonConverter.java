package com.melnevex.service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the top-level JSON object with parseCore. Server answers and the local caches wrap
 * lists as {"d":[...]}, which listConverter reads.
 */
public abstract class JsonConverter<E> extends Converter<E> {

	protected abstract E parseCore(JSONObject json) throws JSONException;

	@Override
	public E parse(String json) throws JsonConvertException {
		try {
			return parseCore(new JSONObject(json));
		} catch (JSONException e) {
			throw new JsonConvertException(e);
		} catch (RuntimeException e) {
			// Thrown inside a request's executor task it would be lost, and the request never answered.
			throw new JsonConvertException(e);
		}
	}

	public List<E> parseArray(String json, String key) throws JsonConvertException {
		try {
			return parseList(new JSONObject(json).getJSONArray(key));
		} catch (JSONException e) {
			throw new JsonConvertException(e);
		}
	}

	private List<E> parseList(JSONArray array) throws JSONException {
		List<E> list = new ArrayList<E>();
		for (int i = 0; i < array.length(); i++) {
			list.add(parseCore(array.getJSONObject(i)));
		}
		return list;
	}

	public JsonConverter<List<E>> listConverter() {
		return new JsonConverter<List<E>>() {
			@Override
			protected List<E> parseCore(JSONObject json) throws JSONException {
				return parseList(json.getJSONArray("d"));
			}
		};
	}
}
