/*
 * Describes a subscription offer parsed from JSON: a code, a description, an issue count and an
 * optional price list wrapped in PricesList. parseToJson writes the same keys back, with the
 * prices written as an array built from each PriceInfo.
 */
package com.melnevex.data;

import com.melnevex.service.JsonConvertException;
import com.melnevex.service.PriceInfoJsonConverter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionInfo {

	private static final String CODE = "Code";
	private static final String DESCRIPTION = "Description";
	private static final String ISSUEAMOUNT = "IssueAmount";

	private static final String PRICEINFO = "PriceInfo";
	private static final String PRICES = "Prices";

	private String _code;
	private PricesList _prices;
	private String _description;
	private int _issueAmount;

	public SubscriptionInfo(JSONObject jSubscriptionInfo) throws JSONException {
		_code = jSubscriptionInfo.getString(CODE);

		// The whole object is turned back into text and handed to the converter with the Prices
		// key. If conversion fails, the stack trace is printed and _prices stays null, so
		// getPrices can return null.
		if (jSubscriptionInfo.has(PRICES)) {
			PriceInfoJsonConverter priceConverter = new PriceInfoJsonConverter();
			try {
				_prices = new PricesList(priceConverter.parseArray(jSubscriptionInfo.toString(), PRICES));
			} catch (JsonConvertException e) {
				e.printStackTrace();
			}
		}
		// Description and IssueAmount are read after the prices, and a missing value for either
		// one still throws JSONException.
		_description = jSubscriptionInfo.getString(DESCRIPTION);
		_issueAmount = jSubscriptionInfo.getInt(ISSUEAMOUNT);
	}

	public int getIssueAmount() {
		return _issueAmount;
	}

	public String getDescription() {
		return _description;
	}

	public PricesList getPrices() {
		return _prices;
	}

	public String getSubScriptionCode() {
		return _code;
	}

	public JSONObject parseToJson() {
		JSONObject jSubscriptionInfo = new JSONObject();
		try {
			jSubscriptionInfo.put(CODE, _code);

			JSONArray jprices = new JSONArray();
			List<PriceInfo> price = null;

			// When there is no price list, an empty Prices array is still written.
			if (_prices != null) {
				price = _prices.getAllPrice();

				int count = price.size();
				for (int i = 0; i < count; i++) {
					jprices.put(price.get(i).parseToJson());
				}
			}

			jSubscriptionInfo.put(PRICES, jprices);

			jSubscriptionInfo.put(DESCRIPTION, _description);
			jSubscriptionInfo.put(ISSUEAMOUNT, _issueAmount);

		} catch (JSONException e) {

		}
		return jSubscriptionInfo;
	}
}
