/*
 * Holds a user's profile and loyalty-card figures read from one JSON object, and writes them back
 * out under the same keys. The constructor reads each key with lenient opt calls, so a missing
 * value becomes an empty string, false or 0, and it turns three date strings into Date values
 * using two patterns. parseToJson reverses this with the same keys and patterns, so its output can
 * be fed back to the constructor.
 */
package com.melnevex.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {
	/**
	 * JSON key names shared by the constructor and parseToJson, so renaming a constant changes the
	 * key that is read and the key that is written together.
	 */
	private static final String EMAIL = "Email";
	private static final String FIRSTNAME = "FirstName";
	private static final String LASTNAME = "LastName";
	private static final String ISTEST = "IsTest";
	private static final String REGISTERDATE = "RegisDate";
	private static final String ISTHE1CARDUSER = "IsThe1CardUser";
	private static final String The1CARDNUMBER = "The1CardNumber";
	private static final String THE1CARDCURRENTREWARDPOINTS = "The1CardCurrentRewardPoints";
	private static final String THE1CARDLASTUPDATE = "The1CardLastUpdate";
	private static final String THE1CARDPOINTEXPIREDATE = "The1CardPointExpireDate";
	private static final String THE1CARDEXPIREINGPOINTS = "The1CardExpiringPoints";

	private String _email;
	private String _firstName;
	private String _lastName;
	private boolean _isTest;
	private Date _regisDate;
	private boolean _isThe1CardUser;
	private String _the1CardNumber;
	private int _the1CardCurrentRewardPoints;
	private Date _the1CardLastUpdate;
	private Date _the1CardPointExpireDate;
	private int _the1CardExpiringPoints;

	public AccountInfo(JSONObject json) {
		_email = json.optString(EMAIL);
		_firstName = json.optString(FIRSTNAME);
		_lastName = json.optString(LASTNAME);
		_isTest = json.optBoolean(ISTEST);
		String regisDate = json.optString(REGISTERDATE);
		// The registration date has a day-first pattern with a 24-hour time and uses the device's
		// default time zone. A missing key gives an empty string, which fails to parse, so
		// _regisDate stays null after the stack trace is printed.
		SimpleDateFormat sampleOldFormat = new SimpleDateFormat(
				"dd/MM/yyyy HH:mm:ss");
		try {
			_regisDate = sampleOldFormat.parse(regisDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		_isThe1CardUser = json.optBoolean(ISTHE1CARDUSER);
		_the1CardNumber = json.optString(The1CARDNUMBER);
		_the1CardCurrentRewardPoints = json
				.optInt(THE1CARDCURRENTREWARDPOINTS);

		// A JSON null comes back as the text "null"; fall back to the default date
		String lastUpdate = json.optString(THE1CARDLASTUPDATE, "2011/07/01");
		if (lastUpdate == null || lastUpdate.equals("null")) {
			lastUpdate = "2011/07/01";
		}
		
		// Gets the same fallback as lastUpdate: optString supplies the default when the key is
		// missing, and the equals check supplies it for a JSON null.
		String pointexpireDate = json.optString(THE1CARDPOINTEXPIREDATE, "2011/07/01");
		if (pointexpireDate == null || pointexpireDate.equals("null")) {
			pointexpireDate = "2011/07/01";
		}
		
		// Card dates are parsed in UTC, so each Date is midnight UTC of the given day whatever the
		// device zone is. parseToJson also formats in UTC, which keeps the day unchanged on a
		// round trip. Both parses share one try, so if the first one fails the second is skipped
		// and both fields stay null; if only the second fails, the first keeps its value.
		SimpleDateFormat sampleNewFormat = new SimpleDateFormat("yyyy/MM/dd");
		sampleNewFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			_the1CardLastUpdate = sampleNewFormat.parse(lastUpdate);
			_the1CardPointExpireDate = sampleNewFormat.parse(pointexpireDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		_the1CardExpiringPoints = json.optInt(THE1CARDEXPIREINGPOINTS);
	}
	
	/**
	 * Builds a new JSONObject that holds every field under its key, turning Dates back into text
	 * with the patterns the constructor parsed. A null registration date is written as an empty
	 * string. A JSONException from put is printed, and the object built up to that point is
	 * returned.
	 */
	public JSONObject parseToJson() {
		JSONObject result = new JSONObject();
		try {
			result.put(EMAIL, _email);
			result.put(FIRSTNAME, _firstName);
			result.put(LASTNAME, _lastName);
			result.put(ISTEST, _isTest);
			
			SimpleDateFormat sampleOldFormat = new SimpleDateFormat(
			"dd/MM/yyyy HH:mm:ss");
			String regisDate = _regisDate == null ? "" : sampleOldFormat.format(_regisDate);
			result.put(REGISTERDATE, regisDate);
			
			result.put(ISTHE1CARDUSER, _isThe1CardUser);
			result.put(The1CARDNUMBER, _the1CardNumber);
			result.put(THE1CARDCURRENTREWARDPOINTS, _the1CardCurrentRewardPoints);
			
			SimpleDateFormat sampleNewFormat = new SimpleDateFormat("yyyy/MM/dd");
			sampleNewFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String lastUpdate = sampleNewFormat.format(_the1CardLastUpdate);
			String pointexpireDate = sampleNewFormat.format(_the1CardPointExpireDate);
			result.put(THE1CARDLASTUPDATE, lastUpdate);
			result.put(THE1CARDPOINTEXPIREDATE, pointexpireDate);
			
			result.put(THE1CARDEXPIREINGPOINTS, _the1CardExpiringPoints);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public String getEmail() {
		return _email;
	}

	public String getFirstName() {
		return _firstName;
	}

	public String getLastName() {
		return _lastName;
	}

	public boolean isUserTest() {
		return _isTest;
	}

	public Date getRegisterDate() {
		return _regisDate;
	}

	public boolean isThe1CardUser() {
		return _isThe1CardUser;
	}

	public String getThe1CardNumber() {
		return _the1CardNumber;
	}

	public int getThe1CardCurrentRewardPoint() {
		return _the1CardCurrentRewardPoints;
	}

	public Date getThe1CardLastUpdate() {
		return _the1CardLastUpdate;
	}

	public Date getThe1CardPointExpireDate() {
		return _the1CardPointExpireDate;
	}
	
	public int getThe1CardExpiringPoints() {
		return _the1CardExpiringPoints;
	}
}
