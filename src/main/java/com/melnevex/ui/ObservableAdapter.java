/*
 * Declares a single no-argument removeObserver call for implementers.
 */
package com.melnevex.ui;

public interface ObservableAdapter {
	void removeObserver();
}
