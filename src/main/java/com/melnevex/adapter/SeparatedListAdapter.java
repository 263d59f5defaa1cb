package com.melnevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnevex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of captioned sections. Each section takes one header row followed by the rows of its
 * adapter. With sections of 2 and 3 items: 0 is header A, 1-2 are A's items, 3 is header B, 4-6
 * are B's items. Header rows are disabled, so a tap on one is never reported as an item.
 */
public class SeparatedListAdapter extends BaseAdapter {
	private static final int TYPE_SECTION_HEADER = 0;

	private final LayoutInflater _inflater;
	private final List<String> _captions = new ArrayList<String>();
	private final List<Adapter> _sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		_inflater = LayoutInflater.from(context);
	}

	public void addSection(String caption, Adapter adapter) {
		_captions.add(caption);
		_sections.add(adapter);
	}

	/**
	 * A header row gives its caption, any other row the item of its section's adapter.
	 */
	@Override
	public Object getItem(int position) {
		for (int i = 0; i < _sections.size(); i++) {
			Adapter adapter = _sections.get(i);
			if (position == 0) {
				return _captions.get(i);
			}
			int size = adapter.getCount() + 1;
			if (position < size) {
				return adapter.getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : _sections) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	/**
	 * One type for the headers, plus the types of every section.
	 */
	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Adapter adapter : _sections) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	/**
	 * Each section's types are shifted past the header type and the types of earlier sections.
	 */
	@Override
	public int getItemViewType(int position) {
		int typeOffset = TYPE_SECTION_HEADER + 1;
		for (Adapter adapter : _sections) {
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			int size = adapter.getCount() + 1;
			if (position < size) {
				return typeOffset + adapter.getItemViewType(position - 1);
			}
			position -= size;
			typeOffset += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < _sections.size(); i++) {
			Adapter adapter = _sections.get(i);
			if (position == 0) {
				// The view types keep a header's convertView a header.
				TextView header = (TextView) convertView;
				if (header == null) {
					header = (TextView) _inflater.inflate(R.layout.list_header, parent, false);
				}
				header.setText(_captions.get(i));
				return header;
			}
			int size = adapter.getCount() + 1;
			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}
}
