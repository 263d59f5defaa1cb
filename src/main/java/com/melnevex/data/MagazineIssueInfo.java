/*
 * Models one issue of a magazine or a book: it is parsed from a JSON object, written back to JSON
 * by parseMagazineIssueInfoToJson, and carries in-memory state such as a cover bitmap and a parent
 * pack count. Prices go through PriceInfoJsonConverter into a PricesList. The issue date is read
 * from and written as a yyyy/MM/dd string in UTC.
 */
package com.melnevex.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.melnevex.service.JsonConvertException;
import com.melnevex.service.PriceInfoJsonConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineIssueInfo implements Parcelable {
	public static final int TYPE_MAGAZINE = 0;
	public static final int TYPE_BOOK = 1;

	/**
	 * Keys for the hash and sample flag, both read with opt methods so either may be missing.
	 */
	private static final String HASHCODE = "Hash";
	private static final String ISSAMPLE = "IsSample";


	private String _magazineIssueCode;
	private String _magazineName;
	private String _issueName;
	private String _headCode;
	private String _author;
	private int _pageCount;
	private String _parentCode;
	private PricesList _pricesList;
	private Date _pricesExpire;
	private Date _issueDate;
	private String _coverUrl;
	private String _coverPath;
	private String _volume;
	private String _number;
	private boolean _ispurchased;
	private int _revision;
	private double _printPriceList;
	private String _summary;
	private String _publisher;
	private String _printLength;
	private String _category;
	private int _sortIndex;
	private String _hashCode;
	/**
	 * isIOS tests this for 1; optInt leaves it at 0 when the Platform key is missing.
	 */
	private int _platform;
	private boolean _isSample;

	public MagazineIssueInfo(String magazineIssueCode) {
		_magazineIssueCode = magazineIssueCode;
	}

	/**
	 * Keys read with getString, getInt, getDouble or getBoolean, such as MagazineName, Code,
	 * IssueName, IssueDate, IsPurchased and PrintListPrice, are required and throw JSONException
	 * if missing. Author, SortIndex, Platform, Hash and IsSample fall back to an empty string, 0
	 * or false. Cover URL, cover path, volume, number and revision stay unset when absent.
	 */
	public MagazineIssueInfo(JSONObject JSONMagazineIssueInfo)
			throws JSONException {
		_magazineName = JSONMagazineIssueInfo.getString("MagazineName");
		_magazineIssueCode = JSONMagazineIssueInfo.getString("Code");
		_issueName = JSONMagazineIssueInfo.getString("IssueName");
		_headCode = JSONMagazineIssueInfo.getString("HeadCode");
		_author = JSONMagazineIssueInfo.optString("Author");
		_pageCount = JSONMagazineIssueInfo.getInt("PageCount");
		_parentCode = JSONMagazineIssueInfo.getString("ParentCode");
		PriceInfoJsonConverter priceConverter = new PriceInfoJsonConverter();
		try {
			// Prices are parsed from the whole object re-serialized as text; on
			// JsonConvertException the error is only logged and _pricesList stays null, so
			// getPrices callers must allow for null.
			_pricesList = new PricesList( priceConverter.parseArray(JSONMagazineIssueInfo.toString(), "Prices"));
		} catch (JsonConvertException e) {
			Log.e("JsonConverter Error", "priceList");
		}

		if (JSONMagazineIssueInfo.has("PricesExpire")) {
			// The value is read but not converted into _pricesExpire.
			JSONMagazineIssueInfo.getString("PricesExpire");
		}

		// getString turns a JSON null into the text "null", so that case is replaced by a fixed
		// default before parsing; for example, {"IssueDate": null} yields a 2011/07/01 UTC issue
		// date.
		String strIssueDate = JSONMagazineIssueInfo.getString("IssueDate");
		if (strIssueDate.equals("null")) {
			strIssueDate = "2011/07/01";
		}

		if (JSONMagazineIssueInfo.has("CoverUrl"))
			_coverUrl = JSONMagazineIssueInfo.getString("CoverUrl");
		if (JSONMagazineIssueInfo.has("CoverPath"))
			_coverPath = JSONMagazineIssueInfo.getString("CoverPath");
		if (JSONMagazineIssueInfo.has("Volume"))
			_volume = JSONMagazineIssueInfo.getString("Volume");
		if (JSONMagazineIssueInfo.has("Number"))
			_number = JSONMagazineIssueInfo.getString("Number");
		_ispurchased = JSONMagazineIssueInfo.getBoolean("IsPurchased");

		_printPriceList = JSONMagazineIssueInfo.getDouble("PrintListPrice");
		_publisher = JSONMagazineIssueInfo.getString("Publisher");
		_printLength = JSONMagazineIssueInfo.getString("PrintLength");
		_summary = JSONMagazineIssueInfo.getString("Summary");
		_category = JSONMagazineIssueInfo.getString("Category");

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// Issue dates use yyyy/MM/dd in UTC, the same pattern and zone used when writing JSON, so
		// a date read here is written back unchanged.
		SimpleDateFormat sdis = new SimpleDateFormat("yyyy/MM/dd");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		sdis.setTimeZone(TimeZone.getTimeZone("UTC"));

		// A string in any other shape fails to parse, which prints the stack trace and leaves
		// _issueDate null.
		try {
			_issueDate = sdis.parse(strIssueDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (JSONMagazineIssueInfo.has("Revision"))
			_revision = JSONMagazineIssueInfo.getInt("Revision");
		_sortIndex = JSONMagazineIssueInfo.optInt("SortIndex");
		_platform = JSONMagazineIssueInfo.optInt("Platform");
        _hashCode = JSONMagazineIssueInfo.optString(HASHCODE);
        _isSample = JSONMagazineIssueInfo.optBoolean(ISSAMPLE, false);
	}
	
	public void setMagazineName(String magazineName)
	{
		this._magazineName = magazineName;
	}
	
	public void setSample(boolean sample) {
	    _isSample = sample;
	}
	
	public boolean isSample() {
	    return _isSample;
	}
	
	/**
	 * True only when Platform is 1; a missing Platform key gives 0 and therefore false.
	 */
	public boolean isIOS() {
	    return _platform == 1;
	}

	/**
	 * Writes the fields under the keys the constructor reads, except the cover URL. Prices and
	 * PricesExpire are written only when set. A null issue date becomes an explicit JSON null,
	 * which the constructor turns back into the default date. Other null string fields are
	 * dropped, since JSONObject.put removes a key whose value is null.
	 */
	public JSONObject parseMagazineIssueInfoToJson() {
		JSONObject jIssueInfo = new JSONObject();
		try {
			jIssueInfo.put("Code", _magazineIssueCode);
			jIssueInfo.put("MagazineName", _magazineName);
			jIssueInfo.put("IssueName", _issueName);
			jIssueInfo.put("HeadCode", _headCode);
			jIssueInfo.put("Author", _author);
			jIssueInfo.put("PageCount", _pageCount);
			jIssueInfo.put("ParentCode", _parentCode);
			if (_pricesList != null) {
				jIssueInfo.put("Prices", _pricesList.parseToJson());
			}
			if (_pricesExpire != null) {
				jIssueInfo.put("PricesExpire", _pricesExpire.toString());
			}
			SimpleDateFormat simpleDateFormatIssueDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			SimpleDateFormat sdis = new SimpleDateFormat("yyyy/MM/dd");
			sdis.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Formatting in UTC, like the parser, keeps the calendar day from shifting with the
			// device's time zone.
			String strIssueDate = _issueDate != null ? sdis.format(_issueDate) : null;

			jIssueInfo.put("IssueDate", strIssueDate != null ? strIssueDate : JSONObject.NULL);
			jIssueInfo.put("CoverPath", _coverPath);
			jIssueInfo.put("Volume", _volume);
			jIssueInfo.put("Number", _number);
			jIssueInfo.put("IsPurchased", _ispurchased);
			jIssueInfo.put("Revision", _revision);
			jIssueInfo.put("PrintListPrice", _printPriceList);
			jIssueInfo.put("Summary", _summary);
			jIssueInfo.put("Publisher", _publisher);
			jIssueInfo.put("PrintLength", _printLength);
			jIssueInfo.put("Category", _category);
			jIssueInfo.put("SortIndex", _sortIndex);
			jIssueInfo.put("Platform", _platform);
			jIssueInfo.put("Hash", _hashCode);
			jIssueInfo.put("IsSample", _isSample);
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		return jIssueInfo;

	}

	public PricesList getPrices() {
		return _pricesList;
	}
	public void setSortIndex(int sortIndex) {
	    _sortIndex = sortIndex;
	}

	public int getSortIndex() {
	    return _sortIndex;
	}
	
	public String getSummary() {
		return _summary;
	}

	public boolean isPurchased() {
		return _ispurchased;
	}

	public String getMagazineIssueCode() {
		return _magazineIssueCode;
	}

	public String getMagazineName() {
		return _magazineName;
	}

	public void setIssueName(String issueName) {
		_issueName = issueName;
	}

	public String getIssueName() {
		return _issueName;
	}

	public void setHeadCode(String headCode) {
		_headCode = headCode;
	}

	public String getHeadCode() {
		return _headCode;
	}

	public String getAuthor() {
		return _author;
	}

	public void setCoverUrl(String url) {
		_coverUrl = url;
	}
	
	public int getPageCount()
	{
		return _pageCount;
	}

	public String getParentCode() {
		return _parentCode;
	}

	public Date getPricesExpire() {
		return _pricesExpire;
	}

	public String getPublisher()
	{
		return _publisher;
	}
	
	public String getPrintlength()
	{
		return _printLength;
	}

	public String getCategory()
	{
		return _category;
	}
	public Date getIssueDate() {
		return _issueDate;
	}

	public String getCoverUrl() {
		return _coverUrl;
	}

	/**
	 * Bitmap set by callers and held only in memory; it is neither parsed from nor written to
	 * JSON.
	 */
	private Bitmap _bm;

	public Bitmap getBitmap()
	{
		return _bm;
	}

	public void setBitmap(Bitmap bm)
	{
		this._bm = bm;
	}

	public void setCoverPath(String coverPathSdCard) {
		_coverPath = coverPathSdCard;

	}
	public String getCoverPath() {
		return _coverPath;
	}

	public String getVolume() {
		return _volume;
	}

	public void setIsPurchase(boolean isPurchase) {
		_ispurchased = isPurchase;
	}

	public String getNumber() {
		return _number;
	}

	public int getRevision() {
		return _revision;
	}

	public void setRevision(int revision) {
		_revision = revision;
	}
	
	/**
	 * Defaults to 1 and is held only in memory; it is not part of the JSON form.
	 */
	private int _parentPackCount = 1;


	public void setParentPackCount(int number) {
		_parentPackCount = number;
	}
	
	public int getParentPackCount()
	{
		return _parentPackCount;
	}
	public double getPrintListPrice() {
		return _printPriceList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

    public String getHashCode() {
        return _hashCode;
    }

    public void setHashCode(String hashCode) {
        this._hashCode = hashCode;
    }
}
