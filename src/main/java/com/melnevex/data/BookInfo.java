/*
 * Holds one book's catalogue and purchase details as set when it is built. Both constructors fill
 * fields only through private setters, and there is no public setter, so the fields keep whatever
 * the constructor gave. The getters return the stored values, including the same Date and
 * PreviewPageInfo objects that were passed in. Price and publish date are kept as text, while
 * purchase, modification and price-expiry times are Date values.
 */
package com.melnevex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BookInfo implements Parcelable{

	private String _bookcode;
	private int _bookID;
	private Date _dateModified;
	private String _description;
	private String _headerID;
	private boolean _isMyBook;
	private String _issueName;
	private String _issn;
	private String _name;
	private int _pageAmount;
	private String _parentCode;
	/**
	 * Preview page details held as an object, separate from _firstPreviewPage, which is a String;
	 * the full constructor sets each one independently.
	 */
	private PreviewPageInfo _previewPage;
	private Date _priceExpire;
	private Date _purchaseDate;
	private double _size;
	private String _thumbnailUrl;
	private String _productID;
	private String _publishDate;
	private String _version;
	private String _price;
	private String _xml;
	private String _firstPreviewPage;
	
	/**
	 * Light constructor that sets only name, thumbnail URL and publish date. Every other field
	 * keeps its Java default of null, 0, 0.0 or false, so getBookID, isMyBook and the Date getters
	 * return those defaults for an instance built here.
	 */
	public BookInfo(String name, String thumbnail, String punlishdate){
		setName( name );
		setThumbnailUrl(thumbnail);
		setPublishDate(punlishdate);
	}
	/**
	 * Each argument goes to the field with the matching name through one setter. The argument
	 * order here, not the field order above, fixes the call site; thumbnail maps to the thumbnail
	 * URL and firstpreviewPage to the first preview page.
	 */
	public BookInfo(String version, String headerID, int bookID, String productID, String thumbnail, String name, String issueName, String issn, String price, String description, String bookCode, int pageAmount, double size, String xml, boolean isMyBook, String publishDate, Date purchaseDate, Date dateModified, Date priceExpire, String parentCode, PreviewPageInfo previewPage, String firstpreviewPage)
	{
		setVersion(version);
		setHeaderID(headerID);
		setBookID(bookID);
		setProductID(productID);
		setThumbnailUrl(thumbnail);
		setName(name);
		setIssueName(issueName);
		setIssn(issn);
		setPrice(price);
		setDescription(description);
		setBookCode(bookCode);
		setPageAmout(pageAmount);
		setSize(size);
		setXML(xml);
		setIsMyBook(isMyBook);
		setPublishDate(publishDate);
		setPurchaseDate(purchaseDate);
		setDateModified(dateModified);
		setpriceExpire(priceExpire);
		setParentCode(parentCode);
		setPreviewPage(previewPage);
		setfirstPreviewPage(firstpreviewPage);
	}
	public String getVersion() {
		return _version;
	}

	public String getHeaderID() {
		return _headerID;
	}

	public int getBookID() {
		return _bookID;
	}

	public String getProductID() {
		return _productID;
	}

	public String getThumbnailUrl() {
		return _thumbnailUrl;
	}

	public String getName() {
		return _name;
	}

	public String getIssueName() {
		return _issueName;
	}

	public String getIssn() {
		return _issn;
	}

	public String getPrice() {
		return _price;
	}

	public String getDescription() {
		return _description;
	}

	public String getBookCode() {
		return _bookcode;
	}

	public int getPageAmout() {
		return _pageAmount;
	}

	public double getSize() {
		return _size;
	}

	public String getXML() {
		return _xml;
	}

	public boolean isMyBook() {
		return _isMyBook;
	}

	public String getPublishDate() {
		return  _publishDate;
	}

	public Date getPurchaseDate() {
		return _purchaseDate;
	}

	public Date getDateModified() {
		return _dateModified;
	}
	
	public Date getPriceExpire(){
		return _priceExpire;
	}
	
	public String getparentCode(){
		return _parentCode;
	}
	
	public PreviewPageInfo getPreviewPage(){
		return _previewPage ;
	}
	public String getFirstPreviewPage(){
		return _firstPreviewPage ;
	}
	/**
	 * Setters are private so that only the constructors write fields. Each one stores the value or
	 * reference as given with no check, so null strings, dates and preview pages are accepted.
	 */
	private void setBookCode(String bookcode) {
		this._bookcode = bookcode;
	}

	private void setBookID(int bookID) {
		this._bookID = bookID;
	}
	
	private void setDateModified(Date dateModified) {
		this._dateModified = dateModified;
	}

	private void setDescription(String description) {
		this._description = description;
	}

	private void setHeaderID(String headerID) {
		this._headerID = headerID;
	}

	private void setIsMyBook(boolean isMyBook) {
		this._isMyBook = isMyBook;
	}

	private void setIssn(String issn) {
		this._issn = issn;
	}

	private void setIssueName(String IssueName) {
		this._issueName = IssueName;
	}

	private void setName(String name) {
		this._name = name;
	}

	private void setPageAmout(int pageAmout) {
		this._pageAmount = pageAmout;
	}

	private void setParentCode( String parentCode) {
		_parentCode = parentCode;
	}
	
	private void setPreviewPage( PreviewPageInfo previewPage){
		_previewPage = previewPage;
	}
	
	private void setPrice(String price) {
		this._price = price;
	}

	private void setpriceExpire(Date priceExpire) {
		_priceExpire = priceExpire;
	}
	
	private void setProductID(String productID) {
		this._productID = productID;
	}

	private void setPublishDate(String publishDate) {
		this._publishDate = publishDate;
	}	

	private void setPurchaseDate(Date purchaseDate) {
		this._purchaseDate = purchaseDate;
	}

	private void setSize(double size) {
		this._size = size;
	}

	private void setThumbnailUrl(String thumbnail) {
		this._thumbnailUrl = thumbnail;
	}

	private void setVersion(String version) {
		this._version = version;
	}

	private void setXML(String xml) {
		this._xml = xml;		
	}
	private void setfirstPreviewPage(String firstpreviewPage) {
		this._firstPreviewPage = firstpreviewPage;		
	}
	/**
	 * Returns 0 because the object holds no file descriptors that would need flagging.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel( Parcel dest, int flags ){
		
	}
}
