/*
 * Holds the result of a payment request: the success flag is fixed by the constructor, while the
 * reference code, approve code and error message are filled in later through setters and stay null
 * until set.
 */
package com.melnevex.data;

public class PaysbuyRequestInfo {
	private String _referencCode;
	private String _approveCode;
	private boolean _success;
	private String _errorMessage;
	
	public PaysbuyRequestInfo(boolean success)
	{
		this._success = success;
	}
	
	public boolean isIssucess()
	{
		return this._success;
	}
	
	public void setReferrencCode(String ref)
	{
		this._referencCode = ref;
	}
	
	public String getRefString()
	{
		return this._referencCode;
	}
	
	public void setApproveCode(String approveCode)
	{
		this._approveCode = approveCode;
	}
	
	public String getApproveCode()
	{
		return this._approveCode;
	}

	public void setErrorMessage(String errorMessage)
	{
		this._errorMessage = errorMessage;
	}
	
	public String getErrorMessage()
	{
		return this._errorMessage;
	}
	
	/**
	 * Payment method codes: CC for credit card and CS for counter service.
	 */
	public static String METHOD_CREDIT_CARD = "CC";
	public static String METHOD_COUNTER_SERVICE = "CS";
}
