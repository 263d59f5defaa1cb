/*
 * A LinearLayout base for library views whose edit flag and edit mode are static, so every
 * instance shares them; the constructor ignores its session argument.
 */
package com.melnevex.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.melnevex.service.ObClientServiceSessionFactory;

public class BaseMainViewLibrary extends LinearLayout {

	public static boolean _isEdite = false;

	public static final int EDIT_Remove = 2;
	public static final int EDIT_Restore = 3;

	protected LibraryListener _listener;
	/**
	 * Starts as EDIT_Remove.
	 */
	public static int _editMode = EDIT_Remove;

	public BaseMainViewLibrary(Context context, ObClientServiceSessionFactory session) {
		super(context);

	}

}
