/*
 * Builds a grid cell for one magazine issue by inflating its layout into itself and keeping its
 * image, name and spinner views in a ViewHolder. setInfo shows the cover from the image loader's
 * cache, or clears the image and asks the loader to fetch it. Clicks go to whatever listener was
 * last set through setImageClickListener.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.MagazineIssueInfo;

public class ShopBookGridItem  extends LinearLayout
{
	private MagazineIssueInfo _info;
	private OnClickListener _listener;
	private ViewHolder _holder;
	public ShopBookGridItem(Context context) {
		super(context);		

		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.shopbookgrid_item, this,true);
    	if(_holder == null)
    	{
    		_holder = new ViewHolder();
    		_holder._image = (ImageView)  findViewById(R.id.img);
    		_holder._txtName = (TextView)  findViewById(R.id.txtmagazinename);
    		_holder._loading = (ProgressBar) findViewById(R.id.loading);
    		setTag(_holder);
    	}
    	else
    	{
    		_holder = (ViewHolder) getTag();
    	}
    	
    	// _listener is read at click time, so it can be set after construction; until then, clicks
    	// do nothing.
    	setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        if (_listener != null)
					_listener.onClick(v);
			}
		});
	}
	/**
	 * On a cache miss the image is cleared first so a reused cell does not show the previous
	 * cover, then loaded at the image view's layout size. With isShowPosition true, position 3 and
	 * author "Ann" show "3.Ann".
	 */
	public void setInfo(MagazineIssueInfo info, ImageLoader mImageLoader,int position, boolean isShowPosition)
	{
		_info = info;
		Bitmap bm = mImageLoader.getCache(info.getCoverPath());
				
		if (bm != null)
		{
			_holder._loading.setVisibility(View.GONE);	
			_holder._image.setImageBitmap(bm);

		}
		else
		{
			_holder._image.setImageBitmap(null);
			_holder._loading.setVisibility(View.VISIBLE);
			mImageLoader.load(info.getCoverPath(), _holder._image, 
					 _holder._image.getLayoutParams().width, _holder._image.getLayoutParams().height, true);
		}
		if(isShowPosition)
			_holder._txtName.setText(position+"."+info.getAuthor());
		else
			_holder._txtName.setText(info.getAuthor());
	}
	
	public MagazineIssueInfo getInfo()
	{
		return _info;
	}
	
	public void setImageClickListener(OnClickListener listener)
	{
		_listener = listener;
	}
	
	/**
	 * Caches the looked-up child views so setInfo does not have to find them again.
	 */
	static class ViewHolder {
        ImageView _image;
        TextView _txtName;
        ProgressBar _loading;
    }
}
