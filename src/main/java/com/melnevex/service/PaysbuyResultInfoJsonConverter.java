/*
 * Parses a payment reply nested under "d" into a request-info object holding the success flag,
 * reference code, approve code and an optional error message.
 */
package com.melnevex.service;

import com.melnevex.data.PaysbuyRequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PaysbuyResultInfoJsonConverter extends JsonConverter<PaysbuyRequestInfo> {

	@Override
	protected PaysbuyRequestInfo parseCore(JSONObject json)
			throws JSONException {
		
		JSONObject jData = json.getJSONObject("d");
		
		boolean success = jData.getBoolean("Success");
		String referencCode = jData.getString("ReferencCode");
		String approveCode = jData.getString("ApproveCode");
		
		String errorMessage = null;
		// Only the error message is optional and stays null when absent; the other keys throw
		// JSONException if missing.
		if(jData.has("ErrorMessage"))
			errorMessage = jData.getString("ErrorMessage");
		
		PaysbuyRequestInfo result = new PaysbuyRequestInfo(success);
		result.setApproveCode(approveCode);
		result.setReferrencCode(referencCode);
		result.setErrorMessage(errorMessage);
		
		return result;
	}

}
