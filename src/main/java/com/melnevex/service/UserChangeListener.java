/*
 * Callback interface that is notified with the user name to change to.
 */
package com.melnevex.service;

public interface UserChangeListener {
	public void changeUserTo(String user);
}
