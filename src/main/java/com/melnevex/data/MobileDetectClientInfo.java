/*
 * Holds the MSISDN and mobile operator read from a JSON object; both keys are required, and a
 * missing one makes the constructor throw JSONException.
 */
package com.melnevex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileDetectClientInfo {

	private String _msisdn;
	private String _mobileoperator;
	
	public MobileDetectClientInfo(JSONObject jMobileDetect ) throws JSONException
	{
		this._msisdn = jMobileDetect.getString("MSISDN");
		this._mobileoperator = jMobileDetect.getString("MobileOperator");
	}

	public String getMSISDN()
	{
		return this._msisdn;
	}
	
	public String getOperator()
	{
		return this._mobileoperator;
	}
}
