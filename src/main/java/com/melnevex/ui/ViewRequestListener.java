/*
 * Callback that creates row views and binds each position's data item.
 */
package com.melnevex.ui;

public interface ViewRequestListener<V,D> {
	 V requestView(V view, D data,int position);
	 V create();
}
