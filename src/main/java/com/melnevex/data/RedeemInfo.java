/*
 * Parses a redeem result from JSON: a success flag, a message, a result code and an optional
 * product code.
 */
package com.melnevex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemInfo {

	public static final String BOOK = "Book";
	public static final String SUBSCRIBE = "Subscribe";
	public static final String AIS_F1 = "AIS_F1";
	public static final String AIS_CDG = "AIS_CDG";
	public static final String PROMOTION = "Promotion";
	public static final String REDEEM = "Redeem";
	
	private boolean _success;
	private String _message;
	private String _messageTH;
	private String _productCode;
	private PurchaseProductInfo _purchaseProductInfo;
	private int _resultCode;
	


	/**
	 * IsSuccess, Message and ResultCode are required. When ProductCode is present it must be an
	 * array whose first object holds a ProductCode string. Only that first element is read, and an
	 * empty array throws JSONException. Without the key, the product code and the purchase info
	 * stay null.
	 */
	public RedeemInfo(JSONObject jredeemInfo) throws JSONException {
		_success = jredeemInfo.getBoolean("IsSuccess");
		_message = jredeemInfo.getString("Message");

		if (jredeemInfo.has("ProductCode")) {
			_purchaseProductInfo = new PurchaseProductInfo(jredeemInfo.getJSONArray("ProductCode").getJSONObject(0));
			_productCode = _purchaseProductInfo._productCode;
		}

		_resultCode = jredeemInfo.getInt("ResultCode");

	}

	public PurchaseProductInfo getPurchaseProductInfo() {
		return _purchaseProductInfo;
	}

	public boolean isSuccess() {
		return _success;
	}

	public String getMessage() {
		return _message;
	}

	public String getProductCode() {
		return _productCode;
	}
}
