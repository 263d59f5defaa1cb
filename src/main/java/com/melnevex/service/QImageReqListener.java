/*
 * Callback that QImageReq invokes when the last of its running requesters finishes.
 */
package com.melnevex.service;

public interface QImageReqListener {

	public void finishedAllRequest();
}
