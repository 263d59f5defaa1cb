/*
 * Callback that QImageReq installs on each requester to learn which one finished.
 */
package com.melnevex.service;

public interface QManagerListener {

	public void requestFinished(ImageRequester finishRunner);
}
