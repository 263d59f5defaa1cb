/*
 * Holds one price option parsed from a JSON object and writes it back out under the same keys, so
 * parseToJson output uses the layout the constructor reads. PricesList filters and ranks these
 * objects by currency, method, price and the test flag. Price, price text and currency can be
 * changed after construction; the other fields are fixed once read.
 */
package com.melnevex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfo {
	private static final String PRICETEXT = "PriceText";
	private static final String PRICES = "Price";
	private static final String CURRENCY = "Currency";
	private static final String METHOD = "Method";
	private static final String THE1CARDREWARDS = "The1CardRewards";
	private static final String PURCHASECODE = "PurchaseCode";
	private static final String ISTEST = "IsTest";

	private double _price;
	private int _currency;
	private String _method;
	private int _the1cardRewards;
	private String _purchaseCode;
	private String _priceText;
	private boolean _isTest;

	/**
	 * Currency, Price, PriceText, Method and PurchaseCode are required and throw JSONException
	 * when absent or of the wrong type. The THE1CARDREWARDS value falls back to 0 and IsTest falls
	 * back to false when missing.
	 */
	public PriceInfo(JSONObject jpriceInfo) throws JSONException {
		_currency = jpriceInfo.getInt(CURRENCY);
		_price = jpriceInfo.getDouble(PRICES);
		_priceText = jpriceInfo.getString(PRICETEXT);
		_method = jpriceInfo.getString(METHOD);
		_purchaseCode = jpriceInfo.getString(PURCHASECODE);
		_the1cardRewards = jpriceInfo.optInt(THE1CARDREWARDS);
		_isTest = jpriceInfo.optBoolean(ISTEST, false);
	}

	public void setPriceText(String value) {
		_priceText = value;
	}

	public String getPriceText() {
		return _priceText;
	}

	public void setPrice(double value) {
		_price = value;
	}

	public double getPrice() {
		return _price;
	}

	public void setCurrency(int value) {
		_currency = value;
	}

	public int getCurrency() {
		return _currency;
	}

	public String getPurchaseCode() {
		return _purchaseCode;
	}

	public boolean IsTest() {
		return _isTest;
	}

	/**
	 * A JSONException from any put is caught with nothing done, so the fields written before it
	 * are what the returned object holds.
	 */
	public JSONObject parseToJson() {
		JSONObject jpriceInfo = new JSONObject();
		try {
			jpriceInfo.put(CURRENCY, _currency);
			jpriceInfo.put(PRICES, _price);
			jpriceInfo.put(PRICETEXT, _priceText);
			jpriceInfo.put(METHOD, _method);
			jpriceInfo.put(PURCHASECODE, _purchaseCode);
			jpriceInfo.put(THE1CARDREWARDS, _the1cardRewards);
			jpriceInfo.put(ISTEST, _isTest);

		} catch (JSONException e) {
		}

		return jpriceInfo;
	}

	public String getMethod() {
		return _method;
	}

	public int getThe1CardReward() {
		return _the1cardRewards;
	}

}
