/*
 * Declares two no-argument callbacks, flipToMagazine and flipToBook, for implementers.
 */
package com.melnevex.ui;

public interface OnFliperTopChart
{
	void flipToMagazine();
	void flipToBook();
}
