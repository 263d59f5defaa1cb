/*
 * Turns the category response into a tree of CategoryInfo objects and hands it to a listener.
 * getCategoryList sends an empty JSON request to DummyServer and parses the returned text.
 * makeListCategory then walks its "result" array, and makeCategory recurses into each
 * SubCategories array. The listener is called on the calling thread once the whole list is built;
 * a JSONException is instead thrown to the caller, and the listener is then not called.
 */
package com.melnevex.data;

import android.content.Context;

import com.melnevex.service.DummyServer;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {
	/**
	 * Single shared instance returned by getInstant. Each getCategoryList call overwrites its
	 * _context field, so all callers share that one value.
	 */
	private static JsonData _jSon = new JsonData();
	
	/**
	 * JSON key names from the server; the category parser reads CategoryName, CategoryCode,
	 * Summary and SubCategories.
	 */
	private static final String PRICES = "Prices";
	private static final String CATEGORYNAME = "CategoryName";
	private static final String CATEGORYCODE = "CategoryCode";
	private static final String SUMMARY = "Summary";
	private static final String SUBCATEGORIES = "SubCategories";
	private static final String PRICEEXPIRE = "PricesExpire";
	private static final String COVERURL = "CoverUrl";
	private static final String MAGAZINEISSUECODE = "MagazineIssueCode";
	private static final String MAGAZINECODE = "MagazineCode";
	private static final String ISSUENAME = "IssueName";
	private static final String ISSUEDATE = "IssueDate";
	private static final String MODIFIEDDATE = "ModifiedDate";
	private static final String DESCRIPTION = "Description";
	private static final String PRICETEXT = "PriceText";
	private static final String CURRENCY = "Currency";
	private static final String PRICE = "Price";
	private static final String MAGAZINENAME = "MagazineName";
	private static final String BOOKCODE = "BookCode";
	private static final String PAGECOUNT = "PageCount";
	private static final String PARENTCODE = "ParentCode";
	private static final String HEADCODE = "HeadCode";
	private static final String ISPURCHASED = "IsPurchased";
	private int[] _book = {};

	private Hashtable _requestProperties;
	private Context _context;
	
	public static JsonData getInstant() {
		return _jSon;
	}
	public void getCategoryList(	Context context,
									ObRequestListener<List<CategoryInfo>> handler
								) throws JSONException {
		
		_context = context;		
		JSONObject request = new JSONObject();
		
		String response = DummyServer.getServer().getCategoriesShop(request, context);
		JSONObject jResult = new JSONObject(response);
		handler.requestDidFinishedWithResult( ObRequestResult.succes(makeListCategory(jResult), "category"));
	}
	
	/**
	 * CategoryName, CategoryCode and Summary are required, and getString throws if any of them is
	 * absent. SubCategories is optional, and a category without it gets an empty list. Example: an
	 * object with two SubCategories entries, one of which has its own SubCategories holding one
	 * entry, yields a node with two children and one grandchild.
	 */
	private CategoryInfo makeCategory( JSONObject jCategoryInfo ) throws JSONException {
		String categoryName = jCategoryInfo.getString(JsonData.CATEGORYNAME);
		String categoryCode = jCategoryInfo.getString(JsonData.CATEGORYCODE);
		String summary =  jCategoryInfo.getString(JsonData.SUMMARY);
		CategoryInfo catinfo = new CategoryInfo();
		catinfo.setCategoryName(categoryName);
		catinfo.setCategoryCode(categoryCode);
		catinfo.setSummary(summary);
		List<CategoryInfo> subListCategory = new ArrayList<CategoryInfo>();
		if( jCategoryInfo.has( JsonData.SUBCATEGORIES ) ) {
			JSONArray sub = jCategoryInfo.getJSONArray(JsonData.SUBCATEGORIES);
			int subcount = sub.length();
			List<CategoryInfo> sublist = new ArrayList<CategoryInfo>();
			for (int j =0; j < subcount; j++) {
				sublist.add( makeCategory(sub.getJSONObject(j)) );
			}
			subListCategory = sublist;
		}
		catinfo.setSubcategories(subListCategory);
		return catinfo;
	}
	/**
	 * Keeps the server's order. An empty result array yields an empty list, and a missing result
	 * key throws JSONException.
	 */
	private List<CategoryInfo> makeListCategory( JSONObject jResult ) throws JSONException {
		JSONArray jarray = jResult.getJSONArray("result");
		List<CategoryInfo> list = new ArrayList<CategoryInfo>();
		
		int count = jarray.length();
		for( int i = 0; i < count; i ++ ) {
			CategoryInfo catinfo = makeCategory( jarray.getJSONObject(i) );
			list.add( catinfo );
		}
		return list;
	}
}
