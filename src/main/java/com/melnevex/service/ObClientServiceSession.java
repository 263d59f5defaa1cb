/*
 * Builds request contexts for a remote JSON service and holds the state those requests share. Each
 * public request method puts together a JSON body, usually with an "optionalParams" entry. It
 * pairs the body with an action name and a converter for the reply, then returns a
 * JsonRequestContext built from the session's URL and given this session. The constructor sets up
 * one HTTP/1.1 connection manager and parameter set, which the contexts can read through the
 * getters along with the cookie store. The session also keeps the session ID, a State value and a
 * list of SessionRequestContext waiters, which notificateWaitingSession releases all at once.
 * Authentication takes two steps: fetch a session ID, then send the password hashed against it.
 */
package com.melnevex.service;

import android.os.Handler;

import com.melnevex.Base64;
import com.melnevex.data.AccountInfo;
import com.melnevex.data.AuthenUserInfo;
import com.melnevex.data.CategoryInfo;
import com.melnevex.data.FileInfo;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.MetaMagazineInfo;
import com.melnevex.data.MetaMagazineIssueInfo;
import com.melnevex.data.MobileDetectClientInfo;
import com.melnevex.data.PageInfo;
import com.melnevex.data.PriceInfo;
import com.melnevex.data.RedeemInfo;
import com.melnevex.data.SubscriptionInfo;
import com.melnevex.data.UserSubscriptionInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObClientServiceSession {

	
	/**
	 * Service endpoint, set once in the constructor and passed to every request context built
	 * here.
	 */
	private URL _url;
	private boolean _hasSignedIn;		
	/**
	 * Token that requestChangePassword hashes the old password against, so setSessionID must run
	 * before that method is called.
	 */
	private String _sessionID;
	/**
	 * Requesters queued by addRequesterSession until notificateWaitingSession sends them the
	 * outcome and empties the list.
	 */
	private List<SessionRequestContext> _waitingRequester;
	/**
	 * Starts as Empty in the constructor and afterwards changes only through setSessionState.
	 */
	private State _state;
	private SessionRequestContext _sessionRequest;
	
    /**
     * Built once by setupThreadSafe, so every context that asks for it shares one connection pool.
     */
    private ThreadSafeClientConnManager _clientConnectionManager;
    private HttpParams _httpParams; 
    /**
     * Set and read only through setCookie and getCookie; it stays null until setCookie is called.
     */
    private CookieStore _cookie;
	
    /**
     * Each ACTION_ value is passed to the request context as the action name, so it must match the
     * service operation it names exactly.
     */
    private static final String ACTION_REQUESTSESSION = "RequestSessionID";
    private static final String ACTION_RESTORESESSION = "RestoreSession";
    private static final String ACTION_REQUESTACCOUNTLOGOUT = "AccountLogout";
   
    private static final String ACTION_GETCATEGORIESINFOS = "GetCategoryInfos";    
    private static final String ACTION_GETMAGAZINEISSUEINFOS = "GetMagazineIssueInfos";
    private static final String ACTION_GetASSETFILE = "GetAssetFiles";
    private static final String ACTION_GETMAGAZINEINFOAEX = "GetMagazineInfosEx";
    private static final String ACTION_GETBOOKINFOS = "GetBookInfos";
    private static final String ACTION_GETBOOKPAGE = "GetBookPages";

    private static final String ACTION_AUTHENUSER = "AccountAuthentication";
    private static final String ACTION_REGISTERACCOUNT = "RegisterNewAccount";
    private static final String ACTION_CHANGEPASSWORD = "ChangePassword";
    private static final String ACTION_RESETPASSWORD = "RequestPasswordResetEmail";
    private static final String ACTION_GETACCOUNTINFO = "GetAccountInfo";
    private static final String ACTION_GETSUBSCRIPTION = "GetSubscriptionOptions";
    private static final String ACTION_DETECTMOBILEPHONE = "MobileDetectClientInfo";
    private static final String ACTION_REQUESTONETIMEPASSWORD = "MobileRequestOnetimePassword";
    private static final String ACTION_REDEEMPRODUCT = "RedeemProduct";    
    private static final String ACTION_GETPRICEINFO = "GetPriceInfos";
    private static final String ACTION_GETUSERSUBSCRIPTION = "GetUserSubscriptions";

    private static final String ACTION_GETMETAMAGAZINEINFO = "GetMetaMagazineInfos";
    private static final String ACTION_GETMETAMAGAZINEISSUEINFO = "GetMetaMagazineIssueInfos"; 
    private static final String ACTION_GETMETABOOKINFOS = "GetMetaBookInfos";
	private static final String ACTION_CANPURCHASEPRODUCT = "CanPurchaseProduct";
	private static final String ACTION_BINDTHE1CARD = "BindThe1Card";
    
    //Test Func
    private static final String ACTION_TestGetAssetFiles = "TestGetAssetFiles";
	
	public void setCookie(CookieStore cookie)
	{
		_cookie = cookie;
	}
	
	public CookieStore getCookie() {
		return _cookie;
	}
	
	public HttpParams getHttpParams() {
		return _httpParams;
	}
	
	public ThreadSafeClientConnManager getConnectionManager() {
		return _clientConnectionManager;
	}
	
	/**
	 * Lifecycle marker for the session, read and written by other classes through getSessionState
	 * and setSessionState.
	 */
	public enum State
	{
		Empty,		
		Starting,
		Active		
	}
	
	/**
	 * The waiter list and state are set before setupThreadSafe runs, so the HTTP objects exist as
	 * soon as construction returns.
	 */
	public ObClientServiceSession(URL url)
	{	
		_waitingRequester = new ArrayList<SessionRequestContext>(); 
		_state = State.Empty;		
		setupThreadSafe();		
		_url = url;
	}
	
    /**
     * Builds a request that resumes a session from a saved token, sent as "tokenkey" with version
     * "2.24" in optionalParams. It has no reply converter. If building the JSON throws, the method
     * returns null instead of a context.
     */
    public ObRequestContext<String> restoreSession(String token)
    {
		JsonRequestContext rest;
		
    	JSONObject jsonrequest = new JSONObject();
    	try {	
    		//Hashkey token
    		jsonrequest.put("tokenkey", token);      		  		
    		JSONArray jParam = new JSONArray();
            createParam(jParam, "version", "2.24");
            jsonrequest.put("optionalParams", jParam);
    		rest = new JsonRequestContext<String>(_url, ACTION_RESTORESESSION, jsonrequest, null , this);
    		// Flags the context as a restore request so it can treat the exchange differently from
    		// an ordinary call.
    		rest.restoreSession(true);
    	} catch (JSONException e) {
    		rest = null;
    	}		
    	return rest;
    }
    
    /**
     * Logout sends an empty JSON object and has no reply converter, so the caller gets no parsed
     * data back.
     */
    public ObRequestContext<String> requestAccountLogout()
    {
		JsonRequestContext<String> rest;
    	JSONObject jsonrequest = new JSONObject();	
		rest = new JsonRequestContext<String>(_url, ACTION_REQUESTACCOUNTLOGOUT, jsonrequest, null , this);    	
    	return rest;
    }
    
	/**
	 * Builds the request that gets a fresh session ID from the authorization token, app code and
	 * device machine ID, with version "2.24". If a JSON put throws, null is returned.
	 */
	public SessionRequestContext requestSessionID()
	{
		SessionRequestContext rest = null;
    	JSONObject jsonrequest = new JSONObject();
    	try {    		
    		
			jsonrequest.put("authorizationToken", "YOUR_AUTHORIZATION_TOKEN");
			jsonrequest.put("appCode", "YOUR_APP_CODE");
			// Read from a static field of the device configuration, so it must be filled in before
			// this method runs.
			jsonrequest.put("machineID", ConfiguationDevice._machineID);

    		// default version
    		JSONArray jParam = new JSONArray();
    		createParam(jParam, "version", "2.24");
    		jsonrequest.put("optionalParams", jParam);
    		
			// Unlike JsonRequestContext, SessionRequestContext is given the body already
			// serialized to a string.
			rest = new SessionRequestContext(_url, ACTION_REQUESTSESSION ,jsonrequest.toString(), this);    					
    	} catch (JSONException e) {    		
    	}		
    	return rest;
	}
	

	/**
	 * Sets up the HTTP parameters and scheme registry behind the shared
	 * ThreadSafeClientConnManager. Its thread-safe pooling lets requests on different threads use
	 * the same manager.
	 */
	void setupThreadSafe()
	{
        _httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(_httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(_httpParams, "utf-8");
        // Turning off expect-continue makes the client send a request body at once instead of
        // first waiting for a 100 Continue reply.
        _httpParams.setBooleanParameter("http.protocol.expect-continue", false);
        // Create and initialize scheme registry 
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));        
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sf, 443));
        // The manager gets the same _httpParams that getHttpParams hands out, so clients built
        // from both agree on version and charset.
        _clientConnectionManager = new ThreadSafeClientConnManager(_httpParams, schemeRegistry);
	}
	
	/**
	 * Asks for categories of the given type. The boolean becomes the string option
	 * IncludesPredefinedCategories, "1" when true and "0" when false. Returns null if JSON
	 * building throws.
	 */
	public ObRequestContext<List<CategoryInfo>> requestCategory(String categoryType, boolean isShowSpacielCategory)
	{
		
		JsonRequestContext rest = null;
    	JSONObject jsonrequest;
    	
		try {
			jsonrequest = new JSONObject();
    		jsonrequest.put("categoryType", categoryType);
    		
    		JSONArray jParam = new JSONArray();
    		if(isShowSpacielCategory)
            	createParam(jParam, "IncludesPredefinedCategories", "1");    
    		else
    			createParam(jParam, "IncludesPredefinedCategories", "0");
    		
    		jsonrequest.put("optionalParams", jParam);
			rest = new JsonRequestContext<List<CategoryInfo>>(_url, ACTION_GETCATEGORIESINFOS, jsonrequest, new CategoryJsonConverter().listConverter() , this);
		} catch (JSONException e) {
		}
		
		return rest;
	}
	
	/**
	 * Pages through issues of one meta magazine, with start and length sent as integers at the top
	 * level of the body.
	 */
	public ObRequestContext<List<MetaMagazineIssueInfo>> requestMetaMagazineIssue(String type, String magazineCode, int start, int length)
	{
		JsonRequestContext rest = null;
    	JSONObject jsonrequest;
		try {		
			jsonrequest = new JSONObject();
			jsonrequest.put("magazineType", type);
			jsonrequest.put("magazineCode", magazineCode);
			jsonrequest.put("start", start);
			jsonrequest.put("length", length);
			// JSONObject.NULL keeps the key in the body with a JSON null value, whereas a plain
			// Java null would drop the key.
			jsonrequest.put("optionalParams", JSONObject.NULL);
			rest = new JsonRequestContext<List<MetaMagazineIssueInfo>>(_url, ACTION_GETMETAMAGAZINEISSUEINFO, jsonrequest, new MetaMagazineIssueJsonConverter().listConverter() , this);
		} catch (JSONException e) {
		}		
		return rest;
	}
	
	public ObRequestContext<List<MagazineInfo>> requestMagazineInfo(List<String> magazineCodes)
	{
		JsonRequestContext rest = null;
    	JSONObject jsonrequest;
		try {
			jsonrequest = new JSONObject();
			// At most 100 codes are sent. With 150 codes, subList(0,100) sends the first 100 and
			// the last 50 are left out. The caller's list is not changed.
			jsonrequest.put("magazineCodes", createJsonArray(magazineCodes.size() > 100 ? magazineCodes.subList(0,100) : magazineCodes));
			jsonrequest.put("optionalParams", JSONObject.NULL);
			rest = new JsonRequestContext<List<MagazineInfo>>(_url, ACTION_GETMAGAZINEINFOAEX, jsonrequest, new MagazineInfoJsonConverter().listConverter() , this);
		} catch (JSONException e) {
		}
		
		return rest;
	}
	
	/**
	 * Book info comes back as MagazineIssueInfo items and uses the same converter as
	 * requestMagazineIssues.
	 */
	public ObRequestContext<List<MagazineIssueInfo>> requestBookInfo(List<String> bookCodes)
	{
		JsonRequestContext rest = null;
    	JSONObject jsonrequest;

		try {
			jsonrequest = new JSONObject();
			jsonrequest.put("bookCodes", createJsonArray(bookCodes));
			jsonrequest.put("optionalParams", JSONObject.NULL);
			rest = new JsonRequestContext<List<MagazineIssueInfo>>(_url, ACTION_GETBOOKINFOS, jsonrequest, new MagazineIssueJsonConverter().listConverter() , this);
		} catch (JSONException e) {
		}
		
		return rest;		
	}	
	/**
	 * Copies the strings into a JSONArray in list order. An empty list gives an empty array, and a
	 * null list throws a NullPointerException.
	 */
	private JSONArray createJsonArray(List<String> data) {
		JSONArray jarray = new JSONArray();
		int count = data.size();
		for (int i = 0 ;i < count;i++) 
			jarray.put(data.get(i));		
		return jarray;
	}
	public ObRequestContext<List<PageInfo>> requestBookPage(String magazineIssueCode, String type)
	{
		JsonRequestContext rest = null;
    	JSONObject jsonrequest;

		try {
			jsonrequest = new JSONObject();
			jsonrequest.put("magazineIssueCode", magazineIssueCode);
			jsonrequest.put("pageType", type);
			jsonrequest.put("optionalParams", JSONObject.NULL);
			rest = new JsonRequestContext<List<PageInfo>>(_url, ACTION_GETBOOKPAGE, jsonrequest, new PageInfoJsonConverter().listConverter() , this);
		} catch (JSONException e) {
		}
		
		return rest;		
	}
	
	/**
	 * Sends exactly one asset request entry, holding the request id, type, file id type, file ids
	 * and target width and height, inside the "assetRequests" array.
	 */
	public ObRequestContext<List<FileInfo>> requestAssetFile(String magazineIssueCode,List<String> listFileId, String type, String fileType, int width, int height, int requestId)
	{
		JsonRequestContext rest = null;
    	JSONObject jsonrequest;

		try {
			jsonrequest = new JSONObject();
			jsonrequest.put("magazineIssueCode", magazineIssueCode);

			JSONObject jAssetRequest = new JSONObject();			
			JSONObject jRequestAssetInfo = new JSONObject();
					
			jRequestAssetInfo.put("RequestId", requestId);
			jRequestAssetInfo.put("Type", type);           
			jRequestAssetInfo.put("FileIdType", fileType);
			jRequestAssetInfo.put("FileIds", createJsonArray(listFileId));

			jRequestAssetInfo.put("Width", width);        	
			jRequestAssetInfo.put("Height", height);	
			
			JSONArray jsonArray = new JSONArray();
			// The service takes a list of asset requests, so the single entry is still wrapped in
			// an array.
			jsonArray.put(jRequestAssetInfo);
			
			jsonrequest.put("assetRequests", jsonArray);	        
			jsonrequest.put("optionalParams", JSONObject.NULL);
			
			rest = new JsonRequestContext<List<FileInfo>>(_url, ACTION_GetASSETFILE, jsonrequest, new FileInfoJsonConverter().listConverter() , this);
		} catch (JSONException e) {
		}
		
		return rest;		
	}
	
	public ObRequestContext<List<MagazineIssueInfo>> requestMagazineIssues(List<String> magazineissueID)
	{
		JsonRequestContext rest = null;
    	JSONObject jsonrequest;
    	
    	
		try {
			jsonrequest = new JSONObject();			
			jsonrequest.put("magazineIssueCodes", createJsonArray(magazineissueID));		
			jsonrequest.put("optionalParams", JSONObject.NULL);
			
			rest = new JsonRequestContext<List<MagazineIssueInfo>>(_url, ACTION_GETMAGAZINEISSUEINFOS, jsonrequest, new MagazineIssueJsonConverter().listConverter() , this);
			// Only this request turns on logging in its context.
			rest.setEnableLog();
		} catch (JSONException e) {
		}
		
		return rest;		
	}
	
	/**
	 * Derives the login hash in two SHA-256 rounds, each Base64-encoded. The first round hashes
	 * "password|lowercased user". The second hashes "first hash|token". With user "Alice",
	 * password "pw" and token "T", the first input is "pw|alice" and the second is that digest's
	 * Base64 text plus "|T". Only the username is case-insensitive.
	 */
	public String getHkey(String user,String password, String token) throws UnsupportedEncodingException
    {
		String hkey = "";
        String distuser = user.toLowerCase();
        String pkey = password +"|"+ distuser; //Must be ignoreCase for username, ส่วน password ใช้แบบเดิม case ไหนก็ Case นั้น        

        MessageDigest md;        
		try {
			// getInstance returns a fresh digest each time. The second round uses its own
			// instance, so no state carries over from the first.
			md = MessageDigest.getInstance("SHA-256");
			byte[] byteData = md.digest(pkey.getBytes("UTF-8"));
			String hashString = Base64.encodeBytes(byteData);
			MessageDigest md2 = MessageDigest.getInstance("SHA-256");
			byte[] req = md2.digest((hashString+"|"+token).getBytes("UTF-8"));
			hkey = Base64.encodeBytes(req);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}    
        return hkey;
    }

    /**
     * The request is built with a null body. AuthenRequestContext builds the real body later in
     * startCore, once a session token is known, so the password can be hashed against it.
     */
    public ObRequestContext<AuthenUserInfo> newAuthenticationRequest(String username, String password)
    {
    	JSONObject jreq = new JSONObject();       
    	AuthenRequestContext authenReq = new AuthenRequestContext(_url, ACTION_AUTHENUSER, null, new AuthenUserJsonConverter() , this);
    	authenReq.setUserPassword(username, password);
    	return authenReq;
    }

    
    public ObRequestContext<ObVoidRequestResult> requestRegisterNewAccountRequest(String username, String password,String fname, String lname)
    {
    	JSONObject jsonrequest = new JSONObject();    	    	    	    			
		try {
			jsonrequest.put("username", username);
			jsonrequest.put("password", password);
			jsonrequest.put("firstname", fname);
			jsonrequest.put("lastname", lname);
			
			jsonrequest.put("optionalParams", JSONObject.NULL);				
		} catch (JSONException e) {
		}	        
    	// The context is built even if a JSON put threw, in which case the body holds only the
    	// keys added before the failure.
    	JsonRequestContext<ObVoidRequestResult> jRequestContext = new JsonRequestContext<ObVoidRequestResult>(_url, ACTION_REGISTERACCOUNT, jsonrequest, 
    			new ObVoidRequestResultJSonConverter(), this);		
    	return jRequestContext;
    }
    
    public ObRequestContext<ObVoidRequestResult> requestPasswordResetEmail(String userName)
    {
    	JSONObject jsonrequest = new JSONObject();    	    	    	    			
		try {
			jsonrequest.put("username", userName);
			jsonrequest.put("optionalParams", JSONObject.NULL);				
		} catch (JSONException e) {
		}	        
    	JsonRequestContext<ObVoidRequestResult> jRequestContext = new JsonRequestContext<ObVoidRequestResult>(_url, ACTION_RESETPASSWORD, jsonrequest, 
    			new ObVoidRequestResultJSonConverter(), this);		
    	return jRequestContext;
    }
    
    /**
     * Hashes the old password with getHkey, using the signed-in user's name and this session's ID
     * as the token. The new password is put into the body unhashed.
     */
    public ObRequestContext<ObVoidRequestResult> requestChangePassword(String oldPassword, String newpassword)
    {
    	JSONObject jsonrequest = new JSONObject();    	    	    	  
		try {		
			
			String hashOldPasswrod;			
			// The username comes from the global root context's user context, so a user context
			// must exist before this is called.
			hashOldPasswrod = getHkey(ObClientRootContext.getServiceRoot().getUserContext().getUserName(),oldPassword,_sessionID);			
			jsonrequest.put("hashedOldPassword",hashOldPasswrod );
			jsonrequest.put("newpassword",newpassword );
			jsonrequest.put("optionalParams", JSONObject.NULL);				
		} catch (JSONException e) {
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	JsonRequestContext<ObVoidRequestResult> jRequestContext = new JsonRequestContext<ObVoidRequestResult>(_url, ACTION_CHANGEPASSWORD, jsonrequest, new ObVoidRequestResultJSonConverter(), this);		
    	return jRequestContext;
    }
    
    public ObRequestContext<AccountInfo> requestAccountInfo()
    {
    	JSONObject jsonrequest = new JSONObject();
    	try {
			jsonrequest.put("optionalParams", JSONObject.NULL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	JsonRequestContext<AccountInfo> jRequestContext = new JsonRequestContext<AccountInfo>(_url, ACTION_GETACCOUNTINFO, jsonrequest, new AccountInfoJsonConverter(), this);		
    	return jRequestContext;
    }
    
    public ObRequestContext<List<SubscriptionInfo>> requestSubScriptionMagazine(String magazineCode)
    {
    	JSONObject jsonrequest = new JSONObject();
		try {
			jsonrequest.put("magazineCode", magazineCode);    	    	    	    			
			jsonrequest.put("optionalParams", JSONObject.NULL);				
		} catch (JSONException e) {
		}	        
    	JsonRequestContext<List<SubscriptionInfo>> jRequestContext = new JsonRequestContext<List<SubscriptionInfo>>(_url, ACTION_GETSUBSCRIPTION, jsonrequest, new SubScriptionInfoJsonConverter().listConverter(), this);		
    	return jRequestContext;
    }
    
    /**
     * Sends only a fixed mobileOperator value and no optionalParams key.
     */
    public ObRequestContext<MobileDetectClientInfo> DetectClientInfo()
    {
    	JSONObject jsonrequest = new JSONObject();
		try {
			jsonrequest.put("mobileOperator", "AIS");
		} catch (JSONException e) {
			e.printStackTrace();
		}        
    	JsonRequestContext<MobileDetectClientInfo> jrequest = new JsonRequestContext<MobileDetectClientInfo>(_url, ACTION_DETECTMOBILEPHONE, jsonrequest, new MobileDetectClinetInfoJsonConverter(), this);		
    	return jrequest;
    }
    
    /**
     * Operator and package are fixed strings, so the caller supplies only the phone number.
     */
    public ObRequestContext<ObVoidRequestResult> requestOneTimePassword(String phoneNumber)
    {
    	JSONObject jsonrequest = new JSONObject();
		try {
			jsonrequest.put("phoneNumber", phoneNumber);
			jsonrequest.put("mobileOperator", "AIS");
			jsonrequest.put("package", "AIS_F1");
			jsonrequest.put("optionalParams", JSONObject.NULL);
		} catch (JSONException e) {
			e.printStackTrace();
		}        
    	JsonRequestContext<ObVoidRequestResult> jrequest = new JsonRequestContext<ObVoidRequestResult>(_url, ACTION_REQUESTONETIMEPASSWORD, jsonrequest, new ObVoidRequestResultJSonConverter(), this);		
    	return jrequest;
    }
    
    public ObRequestContext<RedeemInfo> requestRedeemProduct(String transactionReceipt, String purchaseCode, String productType)
    {
    	JSONObject jsonrequest = new JSONObject();
		try {			
			// The receipt string is turned into bytes with the platform default charset and
			// Base64-encoded before sending.
			jsonrequest.put("transactionReceipt", Base64.encodeBytes(transactionReceipt.getBytes()));			
			jsonrequest.put("purchaseCode", "");		
			jsonrequest.put("productType", productType);
			jsonrequest.put("optionalParams", JSONObject.NULL);
		} catch (JSONException e) {
			e.printStackTrace();
		}        
    	JsonRequestContext<RedeemInfo> jrequest = new JsonRequestContext<RedeemInfo>(_url, ACTION_REDEEMPRODUCT, jsonrequest, new RedeemJsonConverter(), this);		
    	return jrequest;
    }
    
    /**
     * This body has no optionalParams key at all, unlike most requests here.
     */
    public ObRequestContext<List<PriceInfo>> requestPriceInfo(String issueCode,String type)
    {
    	JSONObject jsonrequest = new JSONObject();
		try {
			jsonrequest.put("productCode", issueCode);
			jsonrequest.put("productType", type);

		} catch (JSONException e) {
		}
    	JsonRequestContext<List<PriceInfo>> jRequestContext = new JsonRequestContext<List<PriceInfo>>(_url, ACTION_GETPRICEINFO, jsonrequest, new PriceInfoJsonConverter().listConverter(), this);		
    	return jRequestContext;
    }
    
    public ObRequestContext<List<UserSubscriptionInfo>> requestUserSubscription()
    {
    	JSONObject jsonrequest = new JSONObject();
    	try {
			jsonrequest.put("optionalParams", JSONObject.NULL);
		} catch (JSONException e) {
			e.printStackTrace();
		}        
    	JsonRequestContext<List<UserSubscriptionInfo>> jrequest = new JsonRequestContext<List<UserSubscriptionInfo>>(_url, ACTION_GETUSERSUBSCRIPTION, jsonrequest, new UserSubscriptionJsonConverter().listConverter(), this);		
    	return jrequest;
    	
    }
    
    public ObRequestContext<List<MetaMagazineInfo>> requestMetaMagazineInfo(String categoryCode)
    {
    	JSONObject jsonrequest = new JSONObject();
    	try {
    		jsonrequest.put("categoryCode", categoryCode);
    		jsonrequest.put("optionalParams", JSONObject.NULL);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}        
    	JsonRequestContext<List<MetaMagazineInfo>> jrequest = new JsonRequestContext<List<MetaMagazineInfo>>(_url, ACTION_GETMETAMAGAZINEINFO, jsonrequest, new MetaMagazineInfoJsonConverter().listConverter(), this);		
    	return jrequest;    	
    }

    
    /**
     * General paged query on the meta book action, with start, length and keyword as top-level
     * fields.
     */
    public ObRequestContext<List<MetaMagazineIssueInfo>> requestMetaBookInfo(String categoryCode, String keyword, int start, int length)
    {
    	JSONObject jsonrequest = new JSONObject();
    	try {
    		jsonrequest.put("categoryCode", categoryCode);
    		jsonrequest.put("start", start);    		
    		jsonrequest.put("length", length);
    		jsonrequest.put("keyword", keyword);
    		jsonrequest.put("optionalParams", JSONObject.NULL);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}        
    	JsonRequestContext<List<MetaMagazineIssueInfo>> jrequest = new JsonRequestContext<List<MetaMagazineIssueInfo>>(_url, ACTION_GETMETABOOKINFOS, jsonrequest, new MetaMagazineIssueJsonConverter().listConverter(), this);		
    	return jrequest;
    } 
    
    public ObRequestContext<ObVoidRequestResult>  requestCheckCanPurchaseProduct(String purchaseCode)
    {
    	JSONObject jsonrequest = new JSONObject();
    	try {
    		jsonrequest.put("purchaseCode", purchaseCode);
    		jsonrequest.put("optionalParams", JSONObject.NULL);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}        
    	JsonRequestContext<ObVoidRequestResult> jrequest = new JsonRequestContext<ObVoidRequestResult>(_url, ACTION_CANPURCHASEPRODUCT, jsonrequest, new ObVoidRequestResultJSonConverter(), this);		
    	return jrequest;
    }
    
    public ObRequestContext<ObVoidRequestResult>  requestBindThe1Card(String the1cardNumber, String dateOfBirth, String idcardnumber)
    {
    	JSONObject jsonrequest = new JSONObject();
    	try {
    		jsonrequest.put("the1CardNumber", the1cardNumber);
    		jsonrequest.put("dateOfBirth", dateOfBirth);
    		jsonrequest.put("idCardNumber", idcardnumber);
    		jsonrequest.put("optionalParams", JSONObject.NULL);
    	} catch (JSONException e) {
    	}        
    	JsonRequestContext<ObVoidRequestResult> jrequest = new JsonRequestContext<ObVoidRequestResult>(_url, ACTION_BINDTHE1CARD, jsonrequest, new ObVoidRequestResultJSonConverter(), this);		
    	return jrequest;
    }    
    
    /**
     * Same action as requestMetaBookInfo with paging fixed at start 0 and length 10, so at most
     * the first ten matches are asked for.
     */
    public ObRequestContext<List<MetaMagazineIssueInfo>> requestSearchMetaBook(String categoryCode, String keyword)
    {
    	JSONObject jsonrequest = new JSONObject();
    	try {
			jsonrequest.put("categoryCode", categoryCode);         
			jsonrequest.put("start", 0);    		
			jsonrequest.put("length", 10);
			jsonrequest.put("keyword", keyword);
			jsonrequest.put("optionalParams", JSONObject.NULL);
		} catch (JSONException e) {
		}        
    	JsonRequestContext<List<MetaMagazineIssueInfo>> jrequest = new JsonRequestContext<List<MetaMagazineIssueInfo>>(_url, ACTION_GETMETABOOKINFOS, jsonrequest, new MetaMagazineIssueJsonConverter().listConverter(), this);		
    	return jrequest;
    }
    
    /**
     * Unlike requestSearchMetaBook, keyword, start and length go as string key/value pairs inside
     * optionalParams rather than as top-level fields.
     */
    public ObRequestContext<List<MetaMagazineInfo>> requestSearchMetaMagazine(String categoryCode, String keyword)
    {
    	JSONObject jsonrequest = new JSONObject();
		try {
			jsonrequest.put("categoryCode", categoryCode);

    		JSONArray jParam = new JSONArray();
    		createParam(jParam, "keyword", keyword);
    		createParam(jParam, "start", "0");
    		createParam(jParam, "length", "10");
    		jsonrequest.put("optionalParams", jParam);				
		} catch (JSONException e) {
		}	        
    	JsonRequestContext<List<MetaMagazineInfo>> jrequest = new JsonRequestContext<List<MetaMagazineInfo>>(_url, ACTION_GETMETAMAGAZINEINFO, jsonrequest, new MetaMagazineInfoJsonConverter().listConverter(), this);		
    	return jrequest;
    }
    
    /**
     * Appends one {"Key": key, "Value": value} object to the array. For example, createParam(a,
     * "version", "2.24") adds {"Key":"version","Value":"2.24"}.
     */
    private void createParam(JSONArray jParam, String key, String value) throws JSONException {
    	JSONObject option = new JSONObject();
		option.put("Key", key);               			
		option.put("Value", value);
		jParam.put(option);  			
	}

	//Set Session
	public void addRequesterSession(SessionRequestContext waitingRequestSession)
	{
		// Waiters stay in the list until the next notificateWaitingSession call. Adding the same
		// one twice means it is notified twice.
		_waitingRequester.add(waitingRequestSession);	
	}
	
	//Condition
	public boolean isSignedIn()
	{
		// The shown code only reads this flag and never assigns it.
		return _hasSignedIn;		
	}	
	
	public State getSessionState()
	{
		return _state;
	}
	
	public void setSessionState(State state)
	{
		_state = state;
	}
	
	public String getSessionID()
	{
		return _sessionID;
	}
	
	public void setSessionID(String sessionID)
	{
		_sessionID = sessionID;
	}
	
	/**
	 * Sends one success flag to every queued waiter in the order they were added, then empties the
	 * list so each one is told only once.
	 */
	public void notificateWaitingSession(boolean isSuccess)
	{
		// The count is taken before the loop, so only waiters present at the start are messaged
		// before the list is cleared.
		final int count = _waitingRequester.size();
		for (int i = 0; i < count; i++)
		{
			_waitingRequester.get(i).sendMessage(isSuccess);
		}
		_waitingRequester.clear();
	}
	
	/**
	 * Authentication context that runs a session ID request before its own request, so the
	 * password hash can be tied to the new token.
	 */
	class AuthenRequestContext extends JsonRequestContext<AuthenUserInfo>
	{
		private ObClientServiceSession _session;
		private String _username;
		private String _password;

		public AuthenRequestContext(URL url, String action, JSONObject jsonrequest, 
		JsonConverter<AuthenUserInfo> jConverter, ObClientServiceSession session) {
			super(url, action, jsonrequest, jConverter, session);
			// Holds the outer session so startCore can ask it for a new session request.
			_session = session;
		}

		/**
		 * Must be called before start, because startCore reads both fields once the session ID
		 * arrives.
		 */
		public void setUserPassword(String username, String password)
		{
			_username = username;
			_password = password;
		}		
		/**
		 * Starts a session request and holds back the real authentication request until the
		 * listener gets a reply. That reply decides whether the hashed credentials are sent or a
		 * failure is posted.
		 */
		@Override
		public void startCore(Handler handler) {
			// Obtain a fresh session ID first, then send the hashed credentials
			SessionRequestContext sessionRequest = _session.requestSessionID();
			sessionRequest.setListener(new ObRequestListener<String>() {
				
				@Override
				public void requestDidStart() {
				}
				
				@Override
				public void requestDidFinishedWithResult(
						ObRequestResult<String> result) {
					// On success, result.getData() is the session token that getHkey hashes the
					// password against.
					if (result.isSuccess())
					{
						JSONObject jreq = new JSONObject();
						try {
							jreq.put("username",_username);
							try {
								
								String hashOldPasswrod;
								
								// If encoding fails, hashedPassword is left out but the request is
								// still sent with the username and optionalParams.
								hashOldPasswrod = ObClientServiceSession.this.getHkey(_username,_password,result.getData());
								jreq.put("hashedPassword", hashOldPasswrod);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							
							jreq.put("optionalParams", JSONObject.NULL);
						} catch (JSONException e) {
							
						}
						// Replaces the null body given at construction with the newly built
						// credentials before sending.
						changeJsonRequest(jreq);
						// Runs the parent's startCore with the handler that was first passed in,
						// which sends the authentication call.
						startSuper(handler);
						return;
					}
					else
					{
						// If the session request fails, no authentication request is sent and the
						// caller gets a failure result.
						notificateHandler();
					}
				}
			});
			// _context is a field of the enclosing request context. The session request is started
			// with it, which kicks off the whole two-step flow.
			sessionRequest.start(_context);
		}
		
		/**
		 * Inside the anonymous listener, super would refer to the listener's own parent class.
		 * This helper lets that code reach JsonRequestContext.startCore.
		 */
		private void startSuper(Handler handler)
		{
			super.startCore(handler);
		}
		
		private void notificateHandler()
		{
			// Posts a failed result with null data and the message "Login Fail", so the listener
			// still gets a result.
			super.postResult(new ObRequestResult<AuthenUserInfo>(null, "Login Fail", false));
		}
		
	}
}
