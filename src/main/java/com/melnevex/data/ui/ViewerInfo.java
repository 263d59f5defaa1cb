/*
 * Pairs a position with a full flag; the package-private fields have no getters.
 */
package com.melnevex.data.ui;

public class ViewerInfo
{
	int _position;
	boolean _isFull;
	/*
	 * Constructor.
	 */
	public ViewerInfo(int position,boolean isFull){
		_position = position;
		_isFull = isFull;
	}
}
