/*
 * Builds one featured-issue page: an inflated layout whose cover area is sized from the screen
 * dimensions in ConfiguationDevice, then filled by setInfo with the issue's cover scaled to fit.
 * The constructor must run first, because setInfo reads the cover and preview container sizes it
 * set and uses them as the bounding boxes for calculateFitSize. Each image is decoded twice
 * through loadImageAndOption, once for its bounds and once in full. The boolean passed to setInfo
 * chooses between showing the preview column and hiding it with the cover centred.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnevex.R;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.PageInfo;
import com.melnevex.property.ConfiguationDevice;

public class FeaturesMagazineIssueItemView extends LinearLayout
{

	private MagazineIssueInfo _info;
	private ImageView _cover;
	private LinearLayout _previewpage;
	private LinearLayout _self;
	private LinearLayout _coverpage;
	private LinearLayout _content;
	private int _coverwidth,_coverheight;

	public FeaturesMagazineIssueItemView(Context context)
	{
		super(context);
		
		// Initialize view
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.featureitem, this, true);
		_cover = (ImageView) findViewById(R.id.imgcover);
		_previewpage = (LinearLayout) findViewById(R.id.previewpage);
		_self = (LinearLayout) findViewById(R.id.view);
		_coverpage = (LinearLayout) findViewById(R.id.coverpage);
		_content = (LinearLayout)findViewById(R.id.content);
		// The content strip is forced to the full display width and the parent's height.
		_content.setLayoutParams(new LayoutParams(ConfiguationDevice._displayWidth,
				LayoutParams.FILL_PARENT));
		// Doubling the left padding stands in for both sides, so this relies on the horizontal
		// padding being symmetric.
		int paddingscreen = _content.getPaddingLeft()*2;
		if(ConfiguationDevice.isHorizontal())
		{
			// Landscape splits the padded width in three: one third for the cover and two thirds
			// for the preview column set below. Example: width 1280 with 20px padding gives (1280
			// - 40) / 3 = 413 for the cover and 826 for the preview.
			_coverwidth = (ConfiguationDevice._displayWidth - paddingscreen)/3;
			// The cover height is 60% of the display height, rounded down by integer math: for
			// 800px, 800 - 800*40/100 = 800 - 320 = 480.
			_coverheight = (ConfiguationDevice._displayHiegh) - ((ConfiguationDevice._displayHiegh*40)/100)	;
			_coverpage.setLayoutParams(new LayoutParams(_coverwidth,_coverheight));
			_previewpage.setLayoutParams(new LayoutParams(_coverwidth*2,_coverheight));
			_self.setLayoutParams(new LayoutParams(ConfiguationDevice._displayWidth,LayoutParams.FILL_PARENT));
			
		}
		else
		{
			// Portrait gives the cover the whole padded width, and the preview column keeps its
			// layout-file size.
			_coverwidth =   ConfiguationDevice._displayWidth - paddingscreen;
			_coverheight = (ConfiguationDevice._displayHiegh) - ((ConfiguationDevice._displayHiegh*40)/100)	;
			_self.setLayoutParams(new LayoutParams(ConfiguationDevice._displayWidth, LayoutParams.FILL_PARENT));
			_coverpage.setLayoutParams(new LayoutParams(_coverwidth,_coverheight));
		}
	}

	// Reads the image bounds into op, then decodes the full bitmap
	private Bitmap loadImageAndOption(String path,Options op)
	{
		Bitmap b;
		if (path == null)
		{
			Bitmap b2;
			// A null path falls back to the app icon. The first decode only fills op's outWidth
			// and outHeight, because the caller set inJustDecodeBounds. The second call, made
			// without options, returns the actual bitmap.
			BitmapFactory.decodeResource(getResources(), R.drawable.icon, op);
			b2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			b = b2;
		}
		else
		{
			BitmapFactory.decodeFile(path, op);
			b = BitmapFactory.decodeFile(path);
		}
		return b;
	}

	public void setInfo(MagazineIssueInfo info,boolean orient_land)
	{
		_info = info;
		final Options op = new Options();
		// One op object is reused for every image, so its out fields always describe the most
		// recent decode.
		op.inJustDecodeBounds = true;
		Bitmap b = loadImageAndOption(info.getCoverPath(),op);
		// The cover's natural size is fitted into the box that the constructor put on _coverpage.
		int layoutcover[] = calculateFitSize(op.outWidth, op.outHeight, _coverpage.getLayoutParams().width, _coverpage.getLayoutParams().height);
		_cover.setImageBitmap(b);
		// The cover container shrinks to the fitted size, so it hugs the image instead of keeping
		// the full box.
		_coverpage.setLayoutParams(new LayoutParams(layoutcover[0],layoutcover[1]));
		if(orient_land)
		{
			_previewpage.setVisibility(VISIBLE);
			ImageView page1 = (ImageView)findViewById(R.id.imgpreview1); 
			ImageView page2 = (ImageView)findViewById(R.id.imgpreview2);
			PageInfo[] pageinfo = null;
			Bitmap p1 = loadImageAndOption(pageinfo[0].getFilePath(),op);
			// Each preview page is fitted into half the preview column's width.
			int layout1[] = calculateFitSize(op.outWidth, op.outHeight, _previewpage.getLayoutParams().width/2, _previewpage.getLayoutParams().height);
			Bitmap p2 = loadImageAndOption(pageinfo[1].getFilePath(),op);
			int layout2[] = calculateFitSize(op.outWidth, op.outHeight, _previewpage.getLayoutParams().width/2, _previewpage.getLayoutParams().height);
			LinearLayout lp1 = (LinearLayout)findViewById(R.id.layoutpage1);
			LinearLayout lp2 = (LinearLayout)findViewById(R.id.layoutpage2);
			lp1.setLayoutParams(new LayoutParams(layout1[0],layout1[1]));
			lp2.setLayoutParams(new LayoutParams(layout2[0],layout2[1]));
			// The preview column is resized to the two fitted widths side by side, taking the
			// first page's height.
			_previewpage.setLayoutParams(new LayoutParams(layout1[0]+layout2[0],layout1[1]));
			page1.setImageBitmap(p1);
			page2.setImageBitmap(p2);
			
		}
		else
		{
			// Portrait hides the preview column and the spacer block, then centres the cover in
			// its container.
			_previewpage.setVisibility(GONE);
			LinearLayout blocknull = (LinearLayout) findViewById(R.id.blocknull);
			blocknull.setVisibility(GONE);
			_coverpage.setGravity(Gravity.CENTER);
		}
	}

	public void setPreviewPage()
	{
		
	}
	
	// Scales the image size to fit inside the container, keeping its aspect ratio
	private int[] calculateFitSize(int imagewidth, int imageheight, int containerWidth, int containerHeight)
	{
		int[] widthheight = new int[2];
		// Cross-multiplying compares the aspect ratios in integers. Example: 600x800 into 300x500
		// gives 300000 > 240000, so width is the limit and the result is 300x400. For 400x800 into
		// the same box, 200000 < 240000, so height is the limit and the result is 250x500.
		if (imagewidth * containerHeight > imageheight * containerWidth)
		{
			widthheight[0] = containerWidth;
			widthheight[1] = (widthheight[0] * imageheight / imagewidth);
		}
		else
		{
			widthheight[1] = containerHeight;
			widthheight[0] = (widthheight[1] * imagewidth / imageheight);
		}
		return widthheight;
	}

}
