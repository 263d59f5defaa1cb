/*
 * Scrolling list of shop magazines, backed by an ArrayAdapter. Its getView builds or reuses a
 * ShopMagazineListItem, binds it to the entry at that position through one shared ImageLoader, and
 * gives it the current click listener. setListInfo replaces the contents and keeps only entries
 * with a non-empty cover path. addInfo appends without that check, and replaceInfo swaps out the
 * entry with the same magazine code in place.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melnevex.ImageLoader;
import com.melnevex.data.MagazineInfo;
import com.melnevex.ui.ButtonEventListener;

import java.util.List;

/**
 * Shop Magazine List
 */
public class ShopMagazineListView extends ListView {
  private boolean _flinging = false;
  /**
   * One loader serves every row, so all rows share its image cache.
   */
  private final ImageLoader _mImageLoader = new ImageLoader();
  private ButtonEventListener _listener;
  private ArrayAdapter<MagazineInfo> _adapter;

  /**
   * Constructor
   * 
   * @param context
   * @param attrs
   */
  public ShopMagazineListView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The resource id 0 is never inflated, because getView builds its own item views and does not
    // call super.
    _adapter = new ArrayAdapter<MagazineInfo>(context, 0) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        if (convertView == null) {
          convertView = new ShopMagazineListItem(getContext());
        }
        ShopMagazineListItem itemview = (ShopMagazineListItem) convertView;
        itemview.setInfo(getItem(position), _mImageLoader, position);
        // The listener is set on every bind, so rows created before setListener still pick it up.
        itemview.setButtonEventListener(_listener);
        return itemview;
      }
    };

    setAdapter(_adapter);

  }

  /**
   * Set list information
   * 
   * @param listInfo
   */
  public void setListInfo(List<MagazineInfo> listInfo)
  {
    // Clears and refills the adapter; listInfo must not be null.
    _adapter.clear();
    int count = listInfo.size();
    for (int i = 0; i < count; i++) {
      // Entries with a null or empty cover path are dropped, so five entries with one empty path
      // produce four rows.
      if (listInfo.get(i).getCoverPath() != null && !listInfo.get(i).getCoverPath().equals(""))
        _adapter.add(listInfo.get(i));
    }
    _adapter.notifyDataSetChanged();
  }

  /**
   * Set Listener event click {@link ButtonEventListener}
   * 
   * @param listener
   */
  public void setListener(ButtonEventListener listener)
  {
    _listener = listener;

  }

  /**
   * Add Info
   * 
   * @param magazineInfo
   */
  public void addInfo(MagazineInfo magazineInfo)
  {
    // No cover-path check is made here.
    _adapter.add(magazineInfo);
    _adapter.notifyDataSetChanged();
  }

  /**
   * Replace Info
   * 
   * @param magazineInfo
   */
  public void replaceInfo(MagazineInfo magazineInfo)
  {
    // Matches on magazine code, and the argument's code must be non-null. Removing the match and
    // inserting at the same index keeps its position. The break stops the loop at the first match,
    // since count no longer reflects the list after the swap. If there is no match, the list is
    // unchanged.
    int count = _adapter.getCount();
    MagazineInfo listInfo = null;
    for (int i = 0; i < count; i++) {
      listInfo = _adapter.getItem(i);
      if (magazineInfo.getMagazineCode().equals(listInfo.getMagazineCode())) {
        _adapter.remove(listInfo);
        _adapter.insert(magazineInfo, i);
        _adapter.notifyDataSetChanged();
        break;
      }
    }
  }

}
