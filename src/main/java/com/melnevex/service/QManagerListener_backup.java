/*
 * Finish callback that identifies the finished runner by an integer index rather than by object.
 */
package com.melnevex.service;

public interface QManagerListener_backup {

	public void requestFinished(int indexRunner);
}
