/*
 * Builds a CategoryInfo tree from JSON objects with Name, Code and Summary keys. A missing key
 * among those three throws JSONException. "Subcategories" is optional; without it the node gets an
 * empty list. Nested entries are parsed by recursion, so the tree depth follows the JSON nesting.
 */
package com.melnevex.service;

import com.melnevex.data.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryJsonConverter extends JsonConverter<CategoryInfo> {

	@Override
	protected CategoryInfo parseCore(JSONObject json) throws JSONException {
		String catName = json.getString("Name");
		String catCode = json.getString("Code");
		String summary = json.getString("Summary");
		List<CategoryInfo> subCategory = new ArrayList<CategoryInfo>();
		// Checked with has() because getJSONArray would throw on a leaf category.
		if(json.has("Subcategories")){
			JSONArray subCate = json.getJSONArray("Subcategories");
			int count = subCate.length();
			for(int i =0;i<count;i++){
				CategoryJsonConverter subCategojsonConvert = new CategoryJsonConverter();
				// Calls parseCore directly on each element, so nested objects are read with the
				// same key rules as the top level.
				subCategory.add(subCategojsonConvert.parseCore(subCate.getJSONObject(i)));
			}
		}
		CategoryInfo catInfo = new CategoryInfo();
		catInfo.setCategoryName(catName);
		catInfo.setCategoryCode(catCode);
		catInfo.setSummary(summary);
		catInfo.setSubcategories(subCategory);
		return catInfo;
	}
	
}
