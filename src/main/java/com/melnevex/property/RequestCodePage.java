/*
 * Groups int codes for pages, dialogs and results, plus two action strings; every int value here
 * is distinct, so each code can be told apart from all others.
 */
package com.melnevex.property;

public class RequestCodePage
{
	public final static int LOGIN = 1;
	public final static int LIBRARY = 3;
	public final static int SHOP = 4;
	public final static int SHOPLIST = 5;
	public final static int SHOPDETAIL = 6;
	public final static int FEATURE = 7;
	public final static int SPLASH = 9;
	public final static int EXIT = 10;
	public final static int REGISTER = 11;
	public final static int SIGNIN = 12;
	public final static int THUMBNAIL = 13;
	
	// Request Code 
	public final static int OPEN_FORGET_DIALOG = 31;
	public final static int OPEN_DATE_PICKER = 32;
	public final static int OPEN_LOADING = 33;
	public final static int OPEN_SIGNIN = 34;
	
	/**
	 * Codes 64 to 68 form one contiguous block, with BUYING declared further down.
	 */
	public final static int SendSms =65;
	public final static int ACTIVATE = 66;
	public final static int WEBPAY = 67;
	public final static int VIEWSAMPLEBOOK = 68;
	
	public final static String ACTION_LAUCH_FEATURE = "feature";
	public final static String ACTION_LAUCH_SHOPPAGE = "shop";
	
	public final static int BUYING = 64;
	/**
	 * The two result codes 88 and 89 sit apart from all page and dialog codes.
	 */
	public static final int RESULTRECEVICER_SUCCESS = 88;
	public static final int RESULTRECEVICER_FAIL = 89;
}
