/*
 * Reads the required ProductCode string; the field is package-visible so RedeemInfo copies it
 * directly.
 */
package com.melnevex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseProductInfo {
	
	String _productCode;
	
	public PurchaseProductInfo(JSONObject jpurchaseProductInfo) throws JSONException {	
		_productCode = jpurchaseProductInfo.getString("ProductCode");
	}
}
