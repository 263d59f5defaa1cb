/*
 * Shows a full-screen list of page thumbnails passed in by the launching intent, scrolled to a
 * starting position, and returns the chosen page to the caller. The intent must carry the
 * "listInfo" page list and an int "position". A thumbnail tap sends back result code 13 with the
 * picked position and closes the activity.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.melnevex.R;
import com.melnevex.data.PageInfo;
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.ui.custom.ThumbnailItemView;
import com.melnevex.ui.custom.ThumbnailListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbnailMainView extends Activity implements
		ButtonEventListener {
	private List<PageInfo> _listPageInfo = new ArrayList<PageInfo>();
	private Map<Integer, Bitmap> _imageThumbnailStore = new HashMap<Integer, Bitmap>();

	private ThumbnailListView _listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.thumbnailmain);
		// Stores the display's pixel width and height in ConfiguationDevice before the list view
		// gets its data.
		checkScreenSize();
		_listView = (ThumbnailListView) findViewById(R.id.listthumbnail);

		_listPageInfo = getIntent().getParcelableArrayListExtra("listInfo");
		int position = getIntent().getExtras().getInt("position");

		_listView.setListener(this); 
		_listView.setListInfo(_listPageInfo);
		_listView.setSelection(position);
	}

	private void checkScreenSize() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		ConfiguationDevice.setDisplaySize(width, height);

	}

	@Override
	public void gotButtonClick(View v, View item) {
		// Stays 0 when the tapped view is neither image, so such a tap returns the first position.
		int position = 0;

		if (v.getId() == R.id.image1) {
			position = ((ThumbnailItemView) item).getPosition();
		}

		else if (v.getId() == R.id.image2) {
			// The second image of an item reports the item's position plus one, so an item at 4
			// returns 5.
			position = ((ThumbnailItemView) item).getPosition() + 1;
		}

		Intent data = new Intent();
		data.putExtra("position", position);
		setResult(13, data);
		finish();
	}
}
