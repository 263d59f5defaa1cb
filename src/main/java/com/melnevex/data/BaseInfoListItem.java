/*
 * Read-only view a list row needs: image, name, date, per-currency price text and purchase state.
 */
package com.melnevex.data;

import android.graphics.Bitmap;

public interface BaseInfoListItem {
	Bitmap getBitmap();
	String getName();
	String getDate();
	String getLowPriceTextByCurrency(String currency);
	boolean isPurchased();
}
