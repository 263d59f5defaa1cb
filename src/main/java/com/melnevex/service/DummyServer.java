/*
 * Returns canned data in place of server replies, through one shared instance. The three get
 * methods ignore their request and return the text of the same raw resource. The create methods
 * build fixed JSON objects, and createPrice turns a price array into a JSON array. Each get method
 * reads the resource again on every call.
 */
package com.melnevex.service;

import android.content.Context;

import com.melnevex.R;
import com.melnevex.Utils;
import com.melnevex.data.PriceInfo;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DummyServer {
	// Shared instance
	private static DummyServer _dummy = new DummyServer();
	
	public static DummyServer getServer(){
		return _dummy;
	}
	
	public String getCategoriesShop(JSONObject request,Context context) throws JSONException {

		byte[] data = null;
		try{
			// All three get methods read R.raw.term, so they return identical text whatever is
			// asked.
			InputStream is = context.getResources().openRawResource(R.raw.term);
			data = Utils.readAllByte(is);
			is.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		// Decoded with the platform default charset.
		String result = new String(data);
		return result;
	}
	
	public String getBook(JSONObject request,Context context) throws JSONException {
		byte[] data = null;
		try{
			InputStream is = context.getResources().openRawResource(R.raw.term);
			data = Utils.readAllByte(is);
			is.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		String result = new String(data);
		return result;
	}
	
	public String getMagazine(JSONObject request,Context context) throws JSONException {
		byte[] data = null;
		
		try{
			InputStream is = context.getResources().openRawResource(R.raw.term);
			data = Utils.readAllByte(is);
			is.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		String result = new String(data);
		return result;
	}
	
	/**
	 * Each call returns a new object with the same five fixed string fields.
	 */
	public JSONObject createMagazine() throws JSONException{
		JSONObject result = new JSONObject();
		result.put("MagazineCode", "SEVENTEEN");
		result.put("MagazineName", "Seventeen");
		result.put("Summary", "Magazine for young women");
		result.put("Description", "Update something so long");
		result.put("CoverUrl", "http://www.google.co.th");
		return result;
	}
	
	/**
	 * PageCount goes in as the number 253 and IsPurchased as the boolean false, while the date and
	 * parent fields are empty strings.
	 */
	public JSONObject createBook() throws JSONException{
		JSONObject result = new JSONObject();
		result.put("MagazineIssueCode", "001");
		result.put("MagazineName", "IMAGE Diary");
		result.put("IssueName", "JAN 2010");
		result.put("HeadCode", "IMAGE");
		result.put("ModifiedDate", "");
		result.put("PageCount", 253);
		result.put("ParentCode", "");
		result.put("PricesExpire", "");
		result.put("IssueDate", "");
		result.put("CoverUrl", "http://www.google.co.th");
		result.put("IsPurchased", false);
		return result;
	}
	
	/**
	 * Uses the keys CategoryName, CategoryCode, Summary and SubCategories, with one sub-entry that
	 * repeats the parent's three values.
	 */
	public JSONObject createCategoryInfo() throws JSONException{
		JSONObject result = new JSONObject();
		result.put("CategoryName", "Sport");
		result.put("CategoryCode", "001");
		result.put("Summary", "Sport is exercise");
		JSONArray jarraysubcat = new JSONArray();
		JSONObject jsubcate = new JSONObject();
		jsubcate.put("CategoryName", "Sport");
		jsubcate.put("CategoryCode", "001");
		jsubcate.put("Summary", "Sport is exercise");
		jarraysubcat.put(jsubcate);
		result.put("SubCategories", jarraysubcat);
		return result;
	}
	
	/**
	 * Element i of the input fills index i of the array, so the order is kept; an empty input
	 * gives an empty array.
	 */
	public JSONArray createPrice(PriceInfo[] prices) throws JSONException {
		JSONArray jpricearray = new JSONArray();
		for(int i =0;i<prices.length;i++){
			JSONObject json = new JSONObject();
			json.put("Currency", prices[i].getCurrency());
			json.put("Price", prices[i].getPrice());
			json.put("PriceText", prices[i].getPriceText());
			jpricearray.put(i, json);
		}
		return jpricearray;
	}
}
