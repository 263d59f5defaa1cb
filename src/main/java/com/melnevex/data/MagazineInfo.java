/*
 * Models a magazine title, built either from a code alone or from a JSON object, written back to
 * JSON by parseToJson, and passed between Android components as a Parcelable. The JSON form nests
 * the latest issue as a MagazineIssueInfo and a list of SubscriptionInfo entries parsed through
 * SubScriptionInfoJsonConverter. The parcel form carries only code, name, summary, description,
 * cover path and price, so an object rebuilt from a parcel has no latest issue, an empty
 * subscription list, zero revision and sort index, and null hash and cover URL.
 */
package com.melnevex.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.melnevex.service.JsonConvertException;
import com.melnevex.service.SubScriptionInfoJsonConverter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineInfo implements Parcelable {
	/**
	 * JSON key names shared by the JSON constructor and parseToJson, so both sides read and write
	 * the same fields.
	 */
	private static final String MAGAZINECODE = "Code";
	private static final String MAGAZINENAME = "Name";
	private static final String SUMMARY = "Summary";
	private static final String DESCRIPTION = "Description";
	private static final String COVERURL = "CoverUrl";
	private static final String COVERPATH = "CoverPath";
	private static final String REALPRICE = "RealPrice";
	private static final String MAGAZINEISSUECOUNT = "MagazineIssueCount";
	private static final String LATESTISSUE = "LatestIssue";
	private static final String SUBSCRIPTIONS = "Subscriptions";
	private static final String REVISION = "Revision";
	private static final String HASH = "Hash";
	private static final String SORTINDEX = "SortIndex";


	/**
	 * Starts empty, so callers still get a list when the object was built from a code or a parcel,
	 * or when subscription parsing fails.
	 */
	private List<SubscriptionInfo> _subscriptionInfo = new ArrayList<SubscriptionInfo>();
	private String _magazineCode;
	private String _magazineName;
	private String _summary;
	private String _description;
	private String _coverUrl;
	private String _coverPath;
	private double _realPrice;
	
	private int _magazineIssueCount;
	private MagazineIssueInfo _latestIssueInfo;
	private int _revision;
	private String _hash;
	private int _sortIndex;

	public MagazineInfo(String magazineCode) {
		_magazineCode = magazineCode;
	}

	/**
	 * Code, name, summary, description, price, issue count, latest issue and revision are required
	 * and throw JSONException when absent or of the wrong type; cover URL, cover path, hash and
	 * sort index are read only when present and otherwise stay null or 0.
	 */
	public MagazineInfo(JSONObject magazineJson) throws JSONException {
		_magazineCode = magazineJson.getString(MAGAZINECODE);

		_magazineName  = magazineJson.getString(MAGAZINENAME);
		_summary = magazineJson.getString(SUMMARY);
		_description = magazineJson.getString(DESCRIPTION);
		if (magazineJson.has(COVERURL))
			_coverUrl = magazineJson.getString(COVERURL);
		if (magazineJson.has(COVERPATH))
			_coverPath = magazineJson.getString(COVERPATH);
		_realPrice = magazineJson.getDouble(REALPRICE);
		_magazineIssueCount = magazineJson.getInt(MAGAZINEISSUECOUNT);
		
		_latestIssueInfo = new MagazineIssueInfo(magazineJson.getJSONObject(LATESTISSUE));
		
		SubScriptionInfoJsonConverter subscriptionJsonConverter = new SubScriptionInfoJsonConverter();
		try {
			// The converter receives the whole object serialized back to text and extracts the
			// array under the Subscriptions key; on JsonConvertException the error is logged and
			// the list stays empty rather than aborting the constructor.
			_subscriptionInfo = subscriptionJsonConverter.parseArray(magazineJson.toString(), SUBSCRIPTIONS);
		} catch (JsonConvertException e) {
			Log.e("JsonConvertException", "subscription in magazine");
		}
		
		_revision = magazineJson.getInt(REVISION);
		if (magazineJson.has(HASH))
			_hash = magazineJson.getString(HASH);
		if (magazineJson.has(SORTINDEX))
			_sortIndex = magazineJson.getInt(SORTINDEX);
	}
	
	public void setSortIndex(int sortIndex) {
		_sortIndex = sortIndex;
	}
	
	public int getSortIndex() {
		return _sortIndex;
	}
	
	public void setHash(String hash) {
		_hash = hash;
	}
	
	public String getHesh() {
		return _hash;
	}

	/**
	 * Writes the fields under the same keys the JSON constructor reads, except the cover URL,
	 * which is not written. Null values such as an unset hash are dropped because JSONObject.put
	 * removes a key whose value is null. _latestIssueInfo must be non-null here, otherwise the
	 * call throws NullPointerException.
	 */
	public JSONObject parseToJson() {
		JSONObject magazineJson = new JSONObject(); 
		try {
			magazineJson.put(MAGAZINECODE, _magazineCode);
			magazineJson.put(MAGAZINENAME, _magazineName);
			magazineJson.put(SUMMARY, _summary);
			magazineJson.put(DESCRIPTION, _description);
			magazineJson.put(COVERPATH, _coverPath);
			magazineJson.put(REALPRICE, _realPrice);
			magazineJson.put(MAGAZINEISSUECOUNT, _magazineIssueCount);
			magazineJson.put(LATESTISSUE, _latestIssueInfo.parseMagazineIssueInfoToJson());
			magazineJson.put(SUBSCRIPTIONS, parseSubscriptionToJson());
			magazineJson.put(REVISION, _revision);
			magazineJson.put(HASH, _hash);
			magazineJson.put(SORTINDEX, _sortIndex);
		} catch (JSONException e) {
		}
		return magazineJson;
	}

	/**
	 * Converts each subscription with its own parseToJson and keeps list order; an empty list
	 * gives an empty array.
	 */
	private JSONArray parseSubscriptionToJson() {
		int length = _subscriptionInfo.size();
		JSONArray jpricearray = new JSONArray();
		for (int i=0; i < length; i++)
		{
			SubscriptionInfo pL = _subscriptionInfo.get(i);
			JSONObject j = pL.parseToJson();
			jpricearray.put(j);
		}
		return jpricearray;
	}

	public void setCoverPath(String coverPath) {
		_coverPath = coverPath;
	}

	public String getCoverPath() {
		return _coverPath;
	}

	public void setCoverUrl(String coverUrl) {
		_coverUrl = coverUrl;
	}

	public String getCoverUrl() {
		return _coverUrl;
	}


	public String getDescription() {
		return _description;
	}

	public String getSummary() {
		return _summary;
	}

	public String getMagazineName() {
		return _magazineName;
	}

	public String getMagazineCode() {
		return _magazineCode;
	}

	public double getRealPrice() {
		return _realPrice;
	}

	// Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order must match the read order in the private Parcel constructor; adding or
		// reordering a field on one side only shifts every later value.
		out.writeString(_magazineCode);
		out.writeString(_magazineName);
		out.writeString(_summary);
		out.writeString(_description);
		out.writeString(_coverPath);
		out.writeDouble(_realPrice);
	}

	public static final Parcelable.Creator<MagazineInfo> CREATOR
	= new Parcelable.Creator<MagazineInfo>() {
		public MagazineInfo createFromParcel(Parcel in) {
			return new MagazineInfo(in);
		}

		public MagazineInfo[] newArray(int size) {
			return new MagazineInfo[size];
		}
	};


	private MagazineInfo(Parcel in) {
		_magazineCode = in.readString();
		_magazineName = in.readString();
		_summary = in.readString();
		_description = in.readString();
		_coverPath = in.readString();
		_realPrice = in.readDouble();
	}

	/**
	 * Sizes a direct buffer as height times row bytes; for example, 100 rows of 400 bytes each
	 * gives 40,000 bytes, enough for copyPixelsToBuffer to hold every row including padding.
	 */
	ByteBuffer copyToBuffer(Bitmap bitmap) {
		int bytes = bitmap.getHeight() * bitmap.getRowBytes();
		ByteBuffer buffer = ByteBuffer.allocateDirect(bytes);
		bitmap.copyPixelsToBuffer(buffer);
		return buffer;
	}

	/**
	 * Stores the caller's list reference as given, so later changes to that list show through this
	 * object.
	 */
	public void setSubscription(List<SubscriptionInfo> subscriptionInfo) {
		_subscriptionInfo = subscriptionInfo;
	}

	public List<SubscriptionInfo> getSubscriptionInfo()
	{
		return _subscriptionInfo;
	}
	public void setLastedMagazineIsssueInfo(MagazineIssueInfo latestIssueInfo) {
		_latestIssueInfo = latestIssueInfo;
	}

	public MagazineIssueInfo getLastedMagazineIssueInfo() {
		return _latestIssueInfo;
	}
}
