/*
 * Combines several child adapters into one list in which each section is a header row followed by
 * its child's rows. Every lookup by position walks the sections in order, subtracting each
 * section's span (child count plus one) until the position falls inside one. The header uses view
 * type 0, and each section's child types are shifted by one plus the type counts of earlier
 * sections, so recycled views of different types never mix. Subclasses supply headers through
 * getHeaderView.
 */
package com.melnevex.ui.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.melnevex.ui.ScrollPageRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** 
* 
* Adapter for Section. 
*  
*/ 
abstract public class SectionedAdapter extends BaseAdapter 
{ 
    /**
     * Pairs a header caption with the adapter whose rows follow it.
     */
    class Section 
    { 
        String caption; 
        Adapter adapter; 
 
        Section(String caption, Adapter adapter)
        { 
            this.caption = caption; 
            this.adapter = adapter; 
        } 
    } 
 
    private ScrollPageRequestListener _listener;
	private static final int _pageRequestLenth = 5;
	private List<Section> _sections = new ArrayList<Section>(); 
    private static int TYPE_SECTION_HEADER = 0; 
    
    /**
     * Reorders sections without notifying observers; the caller must refresh afterwards.
     */
    public void sort(Comparator<Section> comparator)
    {
    	Collections.sort(_sections, comparator);
    }
    
    /**
     * Removes all sections without notifying observers.
     */
    public void clear()
    {
    	_sections.clear();
    }
    public void addSection(String caption, Adapter adapter)
    { 
        _sections.add(new Section(caption, adapter)); 
    } 
    /**
     * Takes a section index, not a flat list position.
     */
    public Adapter getSection(int position)
    {
    	return _sections.get(position).adapter;
    }
    /**
     * Listeners are notified after empty sections are dropped. Decrementing i and count keeps the
     * loop on the element that shifts into the removed index.
     */
    public void notificateData()
    {
    	int count = _sections.size();
    	for (int i = 0; i < count; i++)
    	{
    		Section section = _sections.get(i);
    		if (section.adapter.getCount() == 0)
    		{
    			_sections.remove(i);
    			count--;
    			i--;
    		}
    	}
    	notifyDataSetChanged();
    }
 
    @Override 
    public Object getItem(int position) 
    { 
        for (Section section : _sections) 
        { 
            if (position == 0) return section; 
            int size = section.adapter.getCount() + 1; 
 
            if (position < size) return section.adapter.getItem(position - 1); 
 
            position -= size; 
        } 
        return null; 
    } 
    
    public int getSectionCount()
    {
    	return _sections.size();
    }
    @Override 
    public int getCount() 
    { 
        int total = 0; 
 
        for (Section section : _sections) 
            total += section.adapter.getCount() + 1; // add one for header 
 
        return total; 
    } 
 
    @Override 
    public int getViewTypeCount() 
    { 
        int total = 1; // one for the header, plus those from sections 
        for (Section section : _sections)
        	total += section.adapter.getViewTypeCount();
 
                return total; 
    } 
    
 
    @Override 
    public int getItemViewType(int position) 
    { 
        int typeOffset = TYPE_SECTION_HEADER + 1; // start counting from here 
 
        for(Section section : _sections) 
        { 
            if (position == 0) return TYPE_SECTION_HEADER; 
            int size = section.adapter.getCount() + 1; 
 
            if(position < size) return typeOffset + section.adapter.getItemViewType(position - 1); 
 
                        // otherwise jump into next section 
            position -= size; 
            typeOffset += section.adapter.getViewTypeCount(); 
        } 
 
        return -1; 
    } 
 
    public boolean areAllItemsSelectable() 
    {
    	return false; 
    }

    @Override
    public boolean areAllItemsEnabled()
    {
    	return false;
    }
    

    @Override 
    public boolean isEnabled(int position)
    { 
        return (getItemViewType(position) != TYPE_SECTION_HEADER); 
    } 
    
    @Override 
    public View getView(int position, View convertView, ViewGroup parent)
    { 
    	int sectionnum = 0; 
    	for(Section section : _sections) 
    	{ 
    		if (position == 0)
    		{
    			return getHeaderView(section.caption, sectionnum, convertView, parent);
    		}
    		int size = section.adapter.getCount() + 1; 

    		if(position < size) 
    			return section.adapter.getView(position - 1, convertView, parent);

    		// otherwise jump into next section 
    		position -= size; 
    		sectionnum++; 
    	}
    	return null;
    }
    
    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent); 
 
    @Override 
    public long getItemId(int position)
    { 
        return position; 
    }
 
	public void setScrollPageRequestListener(ScrollPageRequestListener listener) 
	{
		_listener = listener;
	} 
}
