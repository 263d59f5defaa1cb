package com.melnevex.ui.dialog;

import android.view.View;

/**
 * One entry of a QuickAction: the title shown on its row and the listener run when the row is
 * tapped.
 */
public class ActionItem {
	private String _title;
	private View.OnClickListener _listener;

	public ActionItem() {
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getTitle() {
		return _title;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		_listener = listener;
	}

	public View.OnClickListener getOnClickListener() {
		return _listener;
	}
}
