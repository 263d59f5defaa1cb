/*
 * Full-screen activity that shows pages in a FligOneGallery fed by an ImageAdapter. It first
 * measures the display, passes the size and orientation to shared configuration, the gallery and
 * the adapter, and lets a tap on any page toggle a mask overlay.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.melnevex.R;
import com.melnevex.adapter.ImageAdapter;
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.ui.custom.FligOneGallery;

public class BookPage extends Activity
{
	private int _height = 0;
	private int _width = 0;
	int ori=0;
	Resources r;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.maingallery);

		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		_height = dm.heightPixels;
		_width = dm.widthPixels;
		ori=getWindowManager().getDefaultDisplay().getOrientation();
		// Stores the screen size in static device configuration for other code to read.
		ConfiguationDevice.setDisplaySize(_width, _height);
		FligOneGallery gScreen = (FligOneGallery) findViewById(R.id.currentimage);
		gScreen.setOrieantation(ori);
		final RelativeLayout mask = (RelativeLayout) findViewById(R.id.mask);
		r = getResources();
		ImageAdapter adapterScreen = new ImageAdapter(gScreen.getContext(),
				true,ori,_width,_height);
		gScreen.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView parent, View v, int position,
					long id)
			{
				// Each item tap flips the mask between VISIBLE and GONE.
				mask.setVisibility(mask.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE);
				
			}
		});

		gScreen.setAdapter(adapterScreen);
	}

}
