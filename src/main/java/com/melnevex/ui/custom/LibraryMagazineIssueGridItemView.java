/*
 * Grid cell for a library magazine issue. setInfo first sets the labels and the edit overlay on
 * its ObMagazineImageView from the group, edit-mode and magazine-type flags. It then fills the
 * cover from the ImageLoader cache, or asks the loader for it when no fling is in progress. The
 * inflated child views live in a ViewHolder stored as the view tag, and getInfo returns the issue
 * from the latest setInfo.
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

public class LibraryMagazineIssueGridItemView extends LinearLayout
{
	static class ViewHolder 
	{
		private ObMagazineImageView _cover;
		private TextView _txtName; 
		private TextView _txtDate; 
		private ProgressBar _loading;
		
	}
	private MagazineIssueInfo _info;
	private View.OnClickListener _listener;
	private View.OnLongClickListener _longClickListener;
	private ViewHolder _holder;

	public LibraryMagazineIssueGridItemView(Context context)
	{
		super(context);
		
		
		// Initialize view
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.library_item, this, true);
		if (_holder == null)
		{
			_holder = new ViewHolder();
			_holder._cover = (ObMagazineImageView) findViewById(R.id.cover);
			_holder._txtName = (TextView) findViewById(R.id.magazinename);
			_holder._txtDate = (TextView) findViewById(R.id.txtDate);
			_holder._loading = (ProgressBar) findViewById(R.id.loading);
			
			setTag(_holder);
		}
		else
		{
			_holder = (ViewHolder) getTag();
		}

	}

	/**
	 * Every display setting is re-applied on each call, so a recycled cell keeps nothing from its
	 * previous issue. info must be non-null, because its fields are read straight away.
	 */
	public void setInfo(MagazineIssueInfo info,final ImageLoader mImageLoader,boolean isGroup,boolean fling,boolean isEditMode,int editMode,int magazineType)
	{
		
		
		ObMagazineImageView imageCover = _holder._cover;
		// Sample bar visibility follows the issue on every binding.
		imageCover.setShowSampleBar(info.isSample());
		// Type 0 lists magazines. In group mode the cell shows only the magazine name and no edit
		// icon. Otherwise it shows the magazine name with the issue name underneath and the edit
		// icon. Any other type shows only the issue name.
		if (magazineType==0)
		{
			if (isGroup)
			{
				_holder._txtName.setText(info.getMagazineName());
				_holder._txtDate.setVisibility(View.GONE);
				imageCover.setDisableEditIcon();
			}
			else
			{
				_holder._txtDate.setVisibility(View.VISIBLE);
				_holder._txtName.setText(info.getMagazineName());
				_holder._txtDate.setText(info.getIssueName());
				if (isEditMode)
				{
					// Edit mode 2 shows the remove icon and any other edit mode shows the restore
					// icon. Outside edit mode no icon is shown.
					if (editMode == 2)
					{
						imageCover.setShowRemoveIcon();
					}
					else
					{
						imageCover.setShowRestoreIcon();
					}
				}			
				else
				{
					imageCover.setDisableEditIcon();
				}
			}
			
		}
		else
		{
			_holder._txtName.setText(info.getIssueName());
			_holder._txtDate.setVisibility(View.GONE);
			// Non-zero types apply the same edit-icon rule as single issues of type 0.
			if (isEditMode)
			{
				if (editMode == 2)
				{
					imageCover.setShowRemoveIcon();
				}
				else
				{
					imageCover.setShowRestoreIcon();
				}
			}			
			else
			{
				imageCover.setDisableEditIcon();
			}
		}
		
		String filePath = info.getCoverPath();
		// On a cache hit the spinner is hidden and the cover shown. On a miss the cover is
		// cleared, so a recycled cell shows no stale image, and the spinner is shown.
		Bitmap bm = mImageLoader.getCache(filePath);
		if (bm != null)
		{
			_holder._loading.setVisibility(View.GONE);
			imageCover.setImageBitmap(bm);
			
		}
		else
		{
			imageCover.setImageBitmap(null);
			_holder._loading.setVisibility(View.VISIBLE);
			// Cells bound during a fling start no load and keep the spinner until a later setInfo
			// with fling false.
			if (!fling)
			{
				// A null path starts no load, so the spinner stays visible.
				if (filePath != null)
				{
					mImageLoader.load(filePath, imageCover, imageCover.getLayoutParams().width, imageCover.getLayoutParams().height, true);
				}
				imageCover.setShowBookmark(true);
			}
			else
			{
				imageCover.setShowBookmark(true);
			}
		}
		// getInfo returns this issue from now on.
		_info = info;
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

	public void setListener(View.OnClickListener listener, View.OnLongClickListener longClickListener)
	{
		_listener = listener;
		_longClickListener = longClickListener;
	}

}
