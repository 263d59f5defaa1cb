package com.melnevex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Page images for BookPage's gallery, one page per cell of the given width and height. BookPage
 * hands it no pages, so it has none; the screen flag and orientation are taken but not used.
 */
public class ImageAdapter extends BaseAdapter {
	private final Context _context;
	private final int _width;
	private final int _height;

	public ImageAdapter(Context context, boolean isScreen, int orientation, int width, int height) {
		_context = context;
		_width = width;
		_height = height;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(_context);
		imageView.setLayoutParams(new Gallery.LayoutParams(_width, _height));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageView;
	}
}
