package com.melnevex.service;

import com.melnevex.data.FileInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One asset of GetAssetFiles. FileId and PrimaryUrl are required; the rest default to null or 0.
 */
public class FileInfoJsonConverter extends JsonConverter<FileInfo> {

	@Override
	protected FileInfo parseCore(JSONObject json) throws JSONException {
		FileInfo info = new FileInfo(json.getString("FileId"));
		info.setPrimaryUrl(json.getString("PrimaryUrl"));
		info.setSecondUrl(json.optString("SecondaryUrl", null));
		info.setMagazineIssueCode(json.optString("MagazineIssueCode", null));
		info.setWidth(json.optInt("Width"));
		info.setHeight(json.optInt("Height"));
		info.setRequestId(json.optString("RequestId", null));
		info.setFileSize(json.optInt("FileSize"));
		return info;
	}
}
