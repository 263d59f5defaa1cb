/*
 * Asks the session for the categories of one type, with or without the special ones. On success it
 * writes them as JSON to a cache file named from those two values, then posts the result
 * unchanged. The cache goes under the name of whichever user is signed in when the answer arrives.
 */
package com.melnevex.service;

import com.melnevex.data.CategoryInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;

/**
 * Fetches the categories of one type and keeps them encrypted in
 * <user>/<type><isShowSpecial>category.txt, which CategoryIssueDomain reads.
 */
public class ObRequestBaseCategory extends ObDomainRequestContext<List<CategoryInfo>> {

	private String _categoryType;
	private boolean _isShowSpecialCategory;
	private ObClientServiceSession _session;
	private ObRequestContext<List<CategoryInfo>> _request;

	public ObRequestBaseCategory(ObDomainSnapshot<List<CategoryInfo>> snapshot, String categoryType, boolean isShowSpecialCategory, ObClientServiceSession session) {
		_categoryType = categoryType;
		_isShowSpecialCategory = isShowSpecialCategory;
		_session = session;
	}

	@Override
	protected void startCore(Handler handler) {
		super.startCore(handler);
		_request = _session.requestCategory(_categoryType, _isShowSpecialCategory);
		_request.setListener(new ObRequestListener<List<CategoryInfo>>() {

			@Override
			public void requestDidStart() {
			}

			@Override
			public void requestDidFinishedWithResult(ObRequestResult<List<CategoryInfo>> result) {
				if (result.isSuccess()) {
					try {
						// For example, type "Shop" with special categories shown gives
						// "Shoptruecategory.txt", so the two variants of a type keep separate
						// caches.
						writeCache(ObClientRootContext.getServiceRoot().getUserContext().getUserName(),
								_categoryType + _isShowSpecialCategory + "category.txt", toJson(result.getData()));
					} catch (JSONException e) {
						// A failed conversion only skips the cache; the result is still posted.
						e.printStackTrace();
					}
				}
				postResult(result);
			}
		});
		_request.start(_context);
	}

	/**
	 * The keys that CategoryJsonConverter reads, sub-categories included.
	 */
	private static JSONArray toJson(List<CategoryInfo> listInfo) throws JSONException {
		JSONArray array = new JSONArray();
		for (CategoryInfo info : listInfo) {
			JSONObject json = new JSONObject();
			json.put("Name", info.getCategoryName());
			json.put("Code", info.getCategoryCode());
			json.put("Summary", info.getSummary());
			// Recurses, so every level of sub-categories is written in the same shape.
			json.put("Subcategories", toJson(info.getSubcategories()));
			array.put(json);
		}
		return array;
	}

	@Override
	protected void cancelCore() {
		// Null if cancel comes before start.
		if (_request != null) {
			_request.cancel();
		}
		super.cancelCore();
	}
}
