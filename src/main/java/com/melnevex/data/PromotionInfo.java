/*
 * Mutable holder for a promotion: a book array, a product ID, a price, and a begin and end date,
 * filled through setters with no checks. The array and dates are stored and returned as the same
 * references passed in, so callers share them.
 */
package com.melnevex.data;

import java.util.Date;

public class PromotionInfo {
	private BookInfo[] _bookArray;
	private String _productID;
	private double _price;
	private Date _beginDate;	
	private Date _endDate;
	public void setBookArray(BookInfo[] bookArray) {
		_bookArray = bookArray;
	}
	public BookInfo[] getBookArray() {
		return _bookArray;
	}
	public void setEndDate(Date endDate) {
		_endDate = endDate;
	}
	public Date getEndDate() {
		return _endDate;
	}
	public void setBeginDate(Date beginDate) {
		_beginDate = beginDate;
	}
	public Date getBeginDate() {
		return _beginDate;
	}
	public void setPrice(double price) {
		_price = price;
	}
	public double getPrice() {
		return _price;
	}
	public void setProductID(String productID) {
		_productID = productID;
	}
	public String getProductID() {
		return _productID;
	}	

}
