package com.melnevex.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnevex.R;

/**
 * Options menu shown as a popup below its anchor. Rows appear in the order the items were added,
 * and tapping a row runs that item's listener with the row view. Items do not close the popup
 * themselves; dismiss is safe to call again once the popup is closed.
 */
public class QuickAction extends PopupWindow {
	private View _anchor;
	private View _root;
	private ViewGroup _track;
	private LayoutInflater _inflater;

	public QuickAction(View anchor) {
		super(LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		_anchor = anchor;
		_inflater = LayoutInflater.from(anchor.getContext());
		_root = getContentView();
		_track = (ViewGroup) _root.findViewById(R.id.tracks);
		// A touch outside the popup closes it.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addActionItem(ActionItem action) {
		View itemView = _inflater.inflate(R.layout.action_item, _track, false);
		TextView title = (TextView) itemView.findViewById(R.id.title);
		title.setText(action.getTitle());
		itemView.setOnClickListener(action.getOnClickListener());
		_track.addView(itemView);
	}

	public void setUserID(String userID, int color) {
		TextView txtUserID = (TextView) _root.findViewById(R.id.txtUserID);
		txtUserID.setText(userID);
		txtUserID.setTextColor(color);
	}

	/**
	 * Drops the menu below the anchor. The window may place it above when there is no room below,
	 * so the arrow pointing at the anchor is chosen after showing.
	 */
	public void show() {
		showAsDropDown(_anchor);
		boolean above = isAboveAnchor();
		_root.findViewById(R.id.arrow_up).setVisibility(above ? View.GONE : View.VISIBLE);
		_root.findViewById(R.id.arrow_down).setVisibility(above ? View.VISIBLE : View.GONE);
	}
}
