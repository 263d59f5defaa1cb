package com.melnevex.ui;

/**
 * Callbacks from a main view to its host, for sign-in and for showing a dialog by id.
 */
public interface MainViewListener {

	/**
	 * Got signin.
	 */
	void gotSignin();

	/**
	 * Show dialog.
	 *
	 * @param id
	 *            the id
	 */
	void showDialog(int id);

}
