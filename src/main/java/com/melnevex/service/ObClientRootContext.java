/*
 * Holds the single process-wide root that ties together the book service session, the payment
 * service and the current user context. The static instance is created when the class loads. Its
 * constructor reads both endpoint URLs from system properties, falling back to built-in defaults,
 * and then asks each factory for its service. Other classes reach all of this through
 * getServiceRoot, and newUserContext switches the current user.
 */
package com.melnevex.service;

import com.melnevex.data.AuthenUserInfo;

import java.net.MalformedURLException;
import java.net.URL;

public class ObClientRootContext {

    private static ObClientRootContext _root = new ObClientRootContext();
    /**
     * The context starts with the user name "d" until newUserContext replaces it.
     */
    private ObUserContext _userContext=new ObUserContext(this, "d");
    private ObClientServiceSession _session;
    private ObClientServiceSessionFactory _sessionFactory = new ObClientServiceSessionFactory();
    private UserChangeListener _userChangeListener;
    private ObClientServicePayment _paymentService;
    private ObClientServicePaymentFactory _paymentFactory; 	
    private String _machineID;
    
    public void setMachineID(String machineID){
    	_machineID =machineID;


    }

    public ObClientRootContext(){

	try {
	    // A malformed URL is only printed, which leaves the factory without a URL when getSession
	    // runs below.
	    _sessionFactory.setURL(new URL(System.getProperty("melnevex.service.url", "http://service.example/bookservice.asmx/")));

	} catch (MalformedURLException e) {
	    e.printStackTrace();
	}
	// This must come after setURL, because the factory builds and caches its session on the first
	// call using whatever URL it holds at that moment.
	_session = _sessionFactory.getSession();
	_paymentFactory = new ObClientServicePaymentFactory();
	try {
	    _paymentFactory.setURL(new URL(System.getProperty("melnevex.payment.url", "http://203.0.113.10:8123/Service.asmx/"))); //Payment

	} catch (MalformedURLException e) {
	    e.printStackTrace();
	}
	
	_paymentService = _paymentFactory.getPaymentService();
    }
    public static ObClientRootContext getServiceRoot(){
	return _root;
    }
    
    public ObClientServicePayment getPaymentService(){
	return _paymentService;
    }
    public ObClientServiceSession getSession(){
	return _session;
    }

    public ObRequestContext<AuthenUserInfo> requestUserContext(String username, String password){
	// This returns the factory's cached session, which is the same object as _session.
	ObClientServiceSession session = _sessionFactory.getSession();
	ObRequestContext<AuthenUserInfo> authencontext = session.newAuthenticationRequest(username, password);
	return authencontext;
    }
    
    public ObUserContext getUserContext(){
	return _userContext;
    }

    public void setOnUserChangeListener(UserChangeListener userChangeListener){
	_userChangeListener = userChangeListener;
    }

    /**
     * The context is replaced before the listener is called, so a listener that calls
     * getUserContext sees the new user.
     */
    public ObUserContext newUserContext(String userName){
	_userContext = new ObUserContext(this, userName);

	if(_userChangeListener != null){
	    _userChangeListener.changeUserTo(userName);
	}
	return _userContext;
    }

}
