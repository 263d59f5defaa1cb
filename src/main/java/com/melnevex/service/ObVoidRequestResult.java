/*
 * Request result that carries no data, only a message and a success flag.
 */
package com.melnevex.service;

public class ObVoidRequestResult extends ObRequestResult<Object>{

	public ObVoidRequestResult(Object data, String message, boolean isSuccess) {
		super(data, message, isSuccess);
	}

}
