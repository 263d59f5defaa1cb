/*
 * Turns one JSON page entry into a PageInfo. Presentation index, source index and file name are
 * required; size and path are optional.
 */
package com.melnevex.service;

import com.melnevex.data.PageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfoJsonConverter extends
		JsonConverter<PageInfo> {
	public PageInfoJsonConverter() {
		super();
	}

	@Override
	protected PageInfo parseCore(JSONObject json)
			throws JSONException {

		int presentPageIndex = json.getInt("PresentationPageIndex");
		int sourcePageIndex = json.getInt("SourcePageIndex");
		String fileName = json.getString("FileName");

		// Width, height and path default to 0, 0 and null when their keys are absent. The three
		// keys read above throw JSONException if missing.
		int width = 0;
		if (json.has("Width"))
			width = json.getInt("Width");

		int height = 0;
		if (json.has("Height"))
			height = json.getInt("Height");

		String filepath = null;
		if (json.has("FilePath"))
			filepath = json.getString("FilePath");

		PageInfo pageInfo = new PageInfo();

		pageInfo.setPresentationPageIndex(presentPageIndex);
		pageInfo.setSourcePageIndex(sourcePageIndex);
		pageInfo.setFileName(fileName);
		pageInfo.setWidth(width);
		pageInfo.setHeight(height);
		pageInfo.setFilePath(filepath);

		return pageInfo;
	}

}
