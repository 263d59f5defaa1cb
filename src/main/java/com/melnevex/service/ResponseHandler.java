/*
 * Callback that receives the Response once a request completes or is cancelled.
 */
package com.melnevex.service;

public interface ResponseHandler {
	
	
	public void requestFinished(Response r);

}
