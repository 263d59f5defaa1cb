/*
 * Builds JSON requests for the payment endpoint, one for a paid checkout and one for a free-book
 * checkout. Each request method fills a JSONObject with the account, the items converted by
 * makeJsonPayItemInfo and a fixed app code. It then wraps the object in a JsonRequestContext bound
 * to this service's URL, an action name and a result converter. Separately, setupThreadSafe builds
 * HTTP parameters and a shared connection manager, which the getters expose.
 */
package com.melnevex.service;

import com.melnevex.data.PayItemInfo;
import com.melnevex.data.PaysbuyRequestInfo;

import java.net.URL;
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

public class ObClientServicePayment {
    
    private URL _url;
    /**
     * Set only by setupThreadSafe, so it is null until that method runs.
     */
    private ThreadSafeClientConnManager _clientConnectionManager;
    private HttpParams _httpParams;
    private String _token;
    private static  final String ACTION_PAYWITHPAYSBUY ="PayWithPaysbuy";
    private static  final String ACTION_PAYWITHPAYSBUYEX ="PayWithPaysbuyEx";
    private static  final String ACTION_CHECKOUTFREEBOOK ="CheckOutFreeBooks";
    private static  final String ACTION_CHECKOUTFREEBOOKEX ="CheckOutFreeBooksEx";
    private CookieStore _cookie;
    public void setCookie(CookieStore cookie){
    	_cookie = cookie;
    }
    public CookieStore getCookie(){
    	return _cookie;
    }
    public HttpParams getHttpParams(){
    	return _httpParams;
    }
    /**
     * Builds HTTP/1.1 parameters with a UTF-8 content charset, and a scheme registry with plain
     * HTTP on port 80 and TLS on port 443. It then creates a ThreadSafeClientConnManager over them
     * so that several threads can share one connection pool.
     */
    void setupThreadSafe(){
    	_httpParams =new BasicHttpParams();
    	HttpProtocolParams.setVersion(_httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(_httpParams, "utf-8");
        // With expect-continue off, the client sends the request body at once instead of first
        // waiting for a 100 Continue reply.
        _httpParams.setBooleanParameter("http.protocol.expect-continue", false);
    	SchemeRegistry  schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
              
    	_clientConnectionManager =new ThreadSafeClientConnManager(_httpParams, schemeRegistry);
    }
    public ObClientServicePayment(URL url){
	_url =url;
	
    }
    
    public ThreadSafeClientConnManager getConnectionManager(){
    	return _clientConnectionManager;
    }
    
    /**
     * The amount is passed as text and stored under "amount" unchanged, for example "99.00". The
     * method value is passed through as given.
     */
    public ObRequestContext<PaysbuyRequestInfo> requestPayWithPaysbuy(String account,String decimal,List<PayItemInfo> listItem,String method){
    	JSONObject jsonrequest =new JSONObject();
    	try {
    		jsonrequest.put("accountName", account);
    		jsonrequest.put("amount", decimal);
    		jsonrequest.put("items", makeJsonPayItemInfo(listItem));
    		jsonrequest.put("method", method);
    		jsonrequest.put("appCode", "APP_CODE_PLACEHOLDER");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonRequestContext<PaysbuyRequestInfo> jsonRequester = new JsonRequestContext<PaysbuyRequestInfo>(_url, ACTION_PAYWITHPAYSBUYEX, jsonrequest,new PaysbuyResultInfoJsonConverter(), null);
		return jsonRequester;
    }



	/**
	 * Builds the same body as the paid request without amount and method, and sends it to the free
	 * checkout action.
	 */
	public ObRequestContext<PaysbuyRequestInfo> requestFreeBook(String account,List<PayItemInfo> listItem){
		JSONObject jsonrequest =new JSONObject();
		try {
			jsonrequest.put("accountName", account);
			jsonrequest.put("items", makeJsonPayItemInfo(listItem));
			jsonrequest.put("appCode", "APP_CODE_PLACEHOLDER");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonRequestContext<PaysbuyRequestInfo> jsonRequester = new JsonRequestContext<PaysbuyRequestInfo>(_url, ACTION_CHECKOUTFREEBOOKEX, jsonrequest,new PaysbuyResultInfoJsonConverter(), null);
		return jsonRequester;
	}
    
    /**
     * Maps each item to an object with "Code", "IssueCount" and "ProductType", keeping list order,
     * so two items give a two-element array. An empty list gives [].
     */
    private JSONArray makeJsonPayItemInfo(List<PayItemInfo> listItem){
    	JSONArray jarray = new JSONArray();
    	JSONObject jsonPayItemInfo;
    	int count = listItem.size();
    	for(int i=0;i<count;i++){
    		
    		jsonPayItemInfo =new JSONObject();
    		try {
				jsonPayItemInfo.put("Code", listItem.get(i).getCode());
				jsonPayItemInfo.put("IssueCount", listItem.get(i).getIssueCount());
				jsonPayItemInfo.put("ProductType", listItem.get(i).getProductType());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    		jarray.put(jsonPayItemInfo);
    	}
    	return jarray;
    }
}
