/*
 * Grid cell for a library book issue. It inflates its layout once and keeps the child views in a
 * ViewHolder. setInfo shows the cover from the ImageLoader cache, or shows a spinner and asks the
 * loader for it. Name and date labels switch between group and single-issue mode, and clicks go to
 * whatever listener setListener last stored.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.MagazineIssueInfo;

import java.text.SimpleDateFormat;

public class LibraryBookIssueGridItemView extends LinearLayout
{
	static class ViewHolder 
	{
		ObBookImageView _cover;
		TextView _txtName; 
		TextView _txtDate; 
		ProgressBar _loading;
		
	}
	private MagazineIssueInfo _info;
	private View.OnClickListener _listener;
	private ViewHolder _holder;

	public LibraryBookIssueGridItemView(Context context)
	{
		super(context);
		
		
		// Initialize view
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.library_bookitem, this, true);
		// The holder is built right after inflation and is also stored as the view tag.
		if (_holder == null)
		{
			_holder = new ViewHolder();
			_holder._cover = (ObBookImageView) findViewById(R.id.cover);
			_holder._txtName = (TextView) findViewById(R.id.magazinename);
			_holder._txtDate = (TextView) findViewById(R.id.txtDate);
			_holder._loading = (ProgressBar) findViewById(R.id.loading);
			
			setTag(_holder);
		}
		else
		{
			_holder = (ViewHolder) getTag();
		}
		// Routing clicks through _listener lets setListener change or clear the target later.
		// While it is null, clicks do nothing.
		setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (_listener != null)
				{
					_listener.onClick(v);
				}
			}
		});

	}

	public void setInfo(MagazineIssueInfo info,final ImageLoader mImageLoader,boolean isGroup)
	{
		_info = info;
		
		
		String filePath = info.getCoverPath();
		// A cache hit shows the cover at once. A miss clears any bitmap left from an earlier
		// binding of this recycled cell, shows the spinner, and hands the path plus the cover's
		// layout size to the loader.
		Bitmap bm = mImageLoader.getCache(filePath);
		
		ObBookImageView imageCover = _holder._cover;
		// The bookmark is shown on every binding, whether or not the cover is cached.
		imageCover.setShowBookmark(true);
		if (bm != null)
		{
			_holder._loading.setVisibility(View.GONE);
			imageCover.setImageBitmap(bm);
		}
		else
		{
			imageCover.setImageBitmap(null);
			_holder._loading.setVisibility(View.VISIBLE);
			mImageLoader.load(filePath, imageCover, imageCover.getLayoutParams().width, imageCover.getLayoutParams().height,true);
		}
		// Group mode shows the magazine name without a date. Otherwise the cell shows the issue
		// name and the issue date, formatted as day, short month name and four-digit year in the
		// default locale.
		if (isGroup)
		{
			_holder._txtName.setText(info.getMagazineName());
			_holder._txtDate.setVisibility(View.GONE);
		}
		else
		{
			_holder._txtDate.setVisibility(View.VISIBLE);
			_holder._txtName.setText(info.getIssueName());
			SimpleDateFormat formatDate = new SimpleDateFormat("d MMM yyyy");
			_holder._txtDate.setText(formatDate.format(info.getIssueDate()));
		}

	}

	public MagazineIssueInfo getInfo()
	{
		return _info;
	}

	private Bitmap loadImage(String path)
	{
		Bitmap b;
		if (path == null)
		{
			b = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		}
		else
		{
			b = BitmapFactory.decodeFile(path);
		}
		return b;
	}

	public void setListener(View.OnClickListener listener)
	{
		_listener = listener;
	}

}
