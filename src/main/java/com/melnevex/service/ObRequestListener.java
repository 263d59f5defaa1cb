/*
 * Callback through which a request reports its finished result, plus a start hook.
 */
package com.melnevex.service;

public interface ObRequestListener<E> {

	void requestDidFinishedWithResult(ObRequestResult<E> obRequestResult);

	void requestDidStart();

}
