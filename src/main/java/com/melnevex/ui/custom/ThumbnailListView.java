/*
 * Shows a book's pages as thumbnails, two pages per row like open spreads, with page 0 alone on
 * the first row. setListInfo swaps in a new page list, loads any thumbnails not yet cached from
 * disk into a map, then clears and notifies the adapter. The adapter holds no items of its own:
 * getCount and getView read the page list and the bitmap map directly. A click in any row is
 * passed to the registered listener together with that row's view.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melnevex.R;
import com.melnevex.Utils;
import com.melnevex.data.PageInfo;
import com.melnevex.ui.ButtonEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbnailListView extends ListView {
	private ButtonEventListener _listener;
	private List<PageInfo> _listPageInfo = new ArrayList<PageInfo>();
	private Map<Integer,Bitmap> _imageThumbnailStore = new HashMap<Integer,Bitmap>();
	ArrayAdapter<PageInfo> _adapter;
	public ThumbnailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_adapter = new ArrayAdapter<PageInfo>(context,0){
			@Override
			public View getView(final int position, View convertView,ViewGroup parent) {
				// Reuses the recycled row when the list offers one, so each row view is built only
				// once per visible slot.
				final ThumbnailItemView view = (ThumbnailItemView) ((convertView==null)?new ThumbnailItemView(getContext()):convertView);
				// The listener is set again on every bind so that a click reports the view now
				// showing this row.
				view.setListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(_listener!=null)_listener.gotButtonClick(v, view);
					}
				});
				// Each row shows a spread: the first row holds only the first page, a last row past the pages only a left page
				int positionIndex = position*2;
				if( positionIndex == 0 ){
					view.setInfo(null, _listPageInfo.get(positionIndex), positionIndex, null, _imageThumbnailStore.get(positionIndex));
				}else if( positionIndex == _listPageInfo.size() ){
					// With 4 pages, row 2 gives positionIndex 4, which equals the size, so page 3
					// is shown alone on the left.
					view.setInfo(_listPageInfo.get(positionIndex-1), null, positionIndex, _imageThumbnailStore.get(positionIndex-1), null);
				}else{
					// With 5 pages there are 3 rows, and row 2 gives positionIndex 4, so pages 3
					// and 4 are shown together; map lookups give null for pages with no cached
					// bitmap.
					view.setInfo(_listPageInfo.get(positionIndex-1), _listPageInfo.get(positionIndex),positionIndex, _imageThumbnailStore.get(positionIndex-1),_imageThumbnailStore.get(positionIndex));
				}
				return view;
			}
			@Override
			public int getCount() {
				// Rows are pages/2 + 1, or none without pages. For example, 4 pages give 3 rows: page 0 alone, pages 1
				// and 2, then page 3 alone.
				return _listPageInfo.isEmpty() ? 0 : (_listPageInfo.size()/2)+1;
			}
		};
		this.setDivider(this.getResources().getDrawable(R.drawable.bg_divider));
		this.setDividerHeight(5);
		this.setAdapter(_adapter);
		this.setSelected(false);
	}
	/**
	 * A page whose index is already a key is skipped, and a failed load stores null under its
	 * index, so that page is not read again. The first page with no file path stops the whole
	 * loop.
	 */
	private void genarateCacheThumbnail(List<PageInfo> listPageInfo){
		for( PageInfo pageInfo : listPageInfo){
			if(_imageThumbnailStore.containsKey(pageInfo.getSourcePageIndex()) ) continue;
			String path = pageInfo.getFilePath(); 
			if( path == null ) break;
			File thumbnailDir = new File(path).getParentFile(); 
			File oldThumbnail = new File(thumbnailDir, "thumbnail/" + pageInfo.getFileName()+"."+Bitmap.CompressFormat.JPEG);
			File thumbnailFile = new File(thumbnailDir, "thumbnail/page_" + pageInfo.getSourcePageIndex()+".ob");
			// A thumbnail under the older JPEG name is renamed to the page_N.ob name before it is
			// read.
			if( oldThumbnail.exists() ){
				oldThumbnail.renameTo(thumbnailFile);
			}
			byte []data = (byte[]) null;
			try {
				data = Utils.readAllByte(thumbnailFile);
				// If reading or decrypting throws, the error is only logged and data stays null,
				// so null is cached for this page.
				data = Utils.decrypt(data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bitmap bm = decodeThumbnail(data);
			_imageThumbnailStore.put(pageInfo.getSourcePageIndex(), bm);
		}
	}
	/**
	 * Returns null when there are no bytes; BitmapFactory also returns null when the bytes cannot
	 * be decoded.
	 */
	private Bitmap decodeThumbnail(byte[] data){
		if( data == null ) return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable=true;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
	public void setListInfo(List<PageInfo> listInfo){
		_listPageInfo = listInfo;
		genarateCacheThumbnail(_listPageInfo);
		// Clearing and notifying makes the list call getCount and getView again against the new
		// page list.
		_adapter.clear();
		_adapter.notifyDataSetChanged();
		_adapter.notifyDataSetInvalidated();
	}
	public void setListener(ButtonEventListener listener){
		this._listener = listener;
	}
	private ThumbnailItemView makeItemView(int position){
		position*=2;
		final ThumbnailItemView itemview = new ThumbnailItemView(getContext());
		itemview.setListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_listener!=null)_listener.gotButtonClick(v, itemview);
			}
		});
		return itemview;
	}
}
