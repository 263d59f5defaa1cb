/*
 * Activity that shows the feature layout and records whether the screen is landscape when created.
 * Back and the navigation bar both close it with result codes for the caller: 10 for back, 7 for
 * either nav button, with a shop intent attached only when shop was chosen.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;

import com.melnevex.R;
import com.melnevex.data.ui.FeatureUIInfo;
import com.melnevex.ui.custom.FeaturesMagazineIssueListView;

import java.util.ArrayList;
import java.util.List;

public class FeaturesMainView_Backup extends Activity {
	private boolean _orient_land = true;
	FeaturesMagazineIssueListView _list;
	private List<FeatureUIInfo> _datainfolist = new ArrayList<FeatureUIInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feature);
		setTitle("Feature");

		Display display = getWindowManager().getDefaultDisplay();
		int oriean = display.getOrientation();
	
		// A 90 or 270 degree rotation from the display's natural orientation counts as landscape;
		// 0 and 180 count as portrait.
		if (oriean == Surface.ROTATION_90 || oriean == Surface.ROTATION_270) {	
			_orient_land = true;		
		} else {	
			_orient_land = false;
		}

		_list = (FeaturesMagazineIssueListView) findViewById(R.id.listfeater);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Result code 10 tells the caller the user left with back rather than the navigation bar.
		setResult(10);
		super.onBackPressed();
	}

	/**
	 * CALLED FROM NAVIGATION BAR - SHOP OR LIBRARY
	 * 
	 * @param view
	 */
	public void onClickNavigateBar(View view) {
		// Both choices return code 7, so the caller tells shop from library by whether result data
		// with action "shop" is present.
		switch (view.getId()) {
		case R.id.navishop:

			Intent categorypage = new Intent(getBaseContext(), ShopMainView_BackUp.class);
			categorypage.setAction("shop");
			setResult(7, categorypage);
			finish();
			
			break;
		case R.id.navilibrary:
			setResult(7);
			finish();			
			break;
		default:
			break;
		}
	}
}
