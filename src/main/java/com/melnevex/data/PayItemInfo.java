/*
 * Immutable record of a purchasable item's code, issue count and product type, all fixed by the
 * constructor.
 */
package com.melnevex.data;

public class PayItemInfo {
	private String _code;
	private int _issueCount;
	private String _productType;
	
	public PayItemInfo(String code, int issueCount, String productType)
	{
		this._code = code;
		this._issueCount = issueCount;
		this._productType = productType;
	}

	public String getCode()
	{
		return _code;
	}
	public int getIssueCount()
	{
		return _issueCount;
	}
	
	public String getProductType()
	{
		return this._productType;
	}
}
