/*
 * Callback through which a tapped price row reports its adapter position, so the list can move the
 * single check to that row.
 */
package com.melnevex.ui.dialog;

public interface OnSelectCheckBoxListener {
	public void selectPosition(int position);
}
