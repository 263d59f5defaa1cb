/*
 * A grid cell that shows a magazine's cover and name, with a spinner until the cover is ready.
 * setInfo binds a MagazineInfo and either takes the cover from the ImageLoader cache or queues a
 * load at the image's layout size. A click anywhere on the cell passes the cell to the
 * ButtonEventListener, if one is set.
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
import com.melnevex.data.MagazineInfo;
import com.melnevex.ui.ButtonEventListener;

public class ShopMagazineGridItem extends LinearLayout{
	private ViewHolder _holder;
	private MagazineInfo _info;
	private ButtonEventListener _listener;
	

	
	public ShopMagazineGridItem(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.shopgrid_item,this,true);
	
		if ( _holder == null ) {
			_holder = new ViewHolder();
			_holder._image = (ImageView)findViewById(R.id.img);
			_holder._txtName = (TextView)findViewById(R.id.txtmagazinename);
			_holder._loading = (ProgressBar)findViewById(R.id.loading);
			setTag(_holder);
		}else{
			_holder = (ViewHolder)getTag();
		}
		
		// The whole cell is the click target, so the listener always receives this cell as the
		// clicked view.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ( _listener != null ){
					sendBackData(v);
				}
			}
		});
		
	}
	
	private void sendBackData(View v ){
		_listener.gotButtonClick(v,this);
	}
	
	public void setInfo(MagazineInfo info, ImageLoader mImageLoader, int position, boolean isShowPosition){
		_info = info;
		
	       Bitmap bm = mImageLoader.getCache(info.getCoverPath());
	        if ( bm != null ) {
	          _holder._loading.setVisibility(GONE);
	          _holder._image.setImageBitmap(bm);
	        }else {
	          // On a miss the old bitmap is cleared, so a reused cell does not keep showing the
	          // previous cover, and a load is requested on every miss.
	          _holder._image.setImageBitmap(null);
	          _holder._loading.setVisibility(VISIBLE);
	          mImageLoader.load(info.getCoverPath(), _holder._image, _holder._image.getLayoutParams().width, _holder._image.getLayoutParams().height, true);
	        }
	        
	      // With isShowPosition set, the name reads like "1.Name", using the number exactly as the
	      // caller passes it.
	      if ( isShowPosition ) {
	    	  _holder._txtName.setText(new StringBuilder().append(position).append(".").append(info.getMagazineName()).toString());
	      }else {
	    	  _holder._txtName.setText(info.getMagazineName());
	      }
	}
	
	public MagazineInfo getInfo(){
		return _info;
	}
	
	/**
	 * The listener is read when a click happens, so it can be set after setInfo.
	 */
	public void setButtonClickListener(ButtonEventListener listener){
		_listener = listener;
	}
	
	static class ViewHolder{
		ImageView _image;
		TextView _txtName;
		ProgressBar _loading;
	}

}
