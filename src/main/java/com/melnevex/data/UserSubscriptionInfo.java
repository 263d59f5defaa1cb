/*
 * Holds a user's subscription to one magazine, read from and written back to JSON under the same
 * three keys.
 */
package com.melnevex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSubscriptionInfo {
	private static final String REMAININGISSUECOUNT = "RemainingIssueCount";
	private static final String MAGAZINENAME = "MagazineName";
	private static final String MAGAZINECODE = "MagazineCode";

	private String _magazineCode;
	private String _magazineName;
	private int _remainingIssueCount;

	/**
	 * Keys are read in order and any JSONException is caught, so a missing or wrongly typed key
	 * leaves that field and the later ones at null or 0.
	 */
	public UserSubscriptionInfo(JSONObject userSubscription) {
		try {
			_magazineCode = userSubscription.getString(MAGAZINECODE);
			_magazineName = userSubscription.getString(MAGAZINENAME);
			_remainingIssueCount = userSubscription.getInt(REMAININGISSUECOUNT);
		} catch (JSONException e) {
		}
	}

	/**
	 * A null code or name leaves its key out, since JSONObject.put with a null value removes the
	 * key.
	 */
	public JSONObject parseToJson() {
		JSONObject juserSubscription = new JSONObject();
		try {
			juserSubscription.put(MAGAZINECODE, _magazineCode);
			juserSubscription.put(MAGAZINENAME, _magazineName);
			juserSubscription.put(REMAININGISSUECOUNT, _remainingIssueCount);
		} catch (JSONException e) {

		}

		return juserSubscription;

	}

	public int getRemaining() {
		return _remainingIssueCount;
	}

	public String getMagazineCode() {
		return _magazineCode;
	}

	public String getMagazineName() {
		return _magazineName;
	}
}
