/*
 * A ListView of category names; a click drives the static ShopMainView._shopGroup to show the
 * chosen category, either as a top chart or as a full listing of magazines or books. The list
 * begins with seven fixed entries built once in the constructor, and setListInfo can put these
 * ahead of the supplied categories, which it sorts with CategoryComparetor. setCategoryType picks
 * magazine or book screens and setShowConstantList decides whether the fixed entries appear; the
 * first is read at click time and the second in setListInfo.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevex.data.CategoryInfo;
import com.melnevex.data.comparator.CategoryComparetor;
import com.melnevex.service.CategoryIssueDomain;
import com.melnevex.ui.ShopCategoryListener;
import com.melnevex.ui.ShopMainView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopCategoryListView extends ListView{
	/**
	 * Built once and re-added on each refresh, so the fixed rows are always the same objects.
	 */
	private final List<CategoryInfo> _listCategoryInfoContant;
	private ArrayAdapter<CategoryInfo> _adapter;
	private ShopCategoryListener _listener;
	private CategoryIssueDomain.CategoryType _categoryType;
	private boolean _isShowContantList;
	
	public ShopCategoryListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		_listCategoryInfoContant = createContantList();
		_categoryType = CategoryIssueDomain.CategoryType.Magazine;
		_isShowContantList = true;
	     _adapter = new ArrayAdapter<CategoryInfo>(context, 0) {

		      
		        @Override
		        public View getView(final int position, View convertView, ViewGroup parent) {
		          TextView v = (TextView)convertView;
		          if (convertView == null) {
		        	  v = new TextView(getContext());
		        	  // Only new views are styled here; reused views keep the font and the 24sp
		        	  // size set on creation.
		        	  v.setTypeface(ObTextView.font_medium);
		        	  v.setTextSize(24);
		          }
			    	  
		          v.setText(getItem(position).getCategoryName());
		          // Each bind replaces the previous listener with one that captures this row's
		          // position.
		          v.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
					int i = position;
				  	CategoryInfo choosenInfo  = getItem(i);
				  	// Entries whose code is "empty", such as the blank spacer, ignore clicks
				  	// entirely.
				  	if ( !choosenInfo.getCategoryCode().equals("empty") ){
					  	if ( _listener != null ) {
							_listener.itemSelected();
						}
					  	if ( _categoryType == CategoryIssueDomain.CategoryType.Magazine){
					  		ShopMainView.ShopViewName shopViewName = ShopMainView._shopGroup.getCurrentViewName();
					  		// When the top-chart screen is current, the chosen category object
					  		// takes the current category's keyword before the chart is shown; on
					  		// any other screen, the full list for the category is shown.
					  		if ( shopViewName == ShopMainView.ShopViewName.ShopTopChartMagazine ){
					  			CategoryInfo currentCategoryInfo = ShopMainView._shopGroup.getCurrentCategory();
					  			choosenInfo.setKeyWord(currentCategoryInfo.getKeyWord());
					  			ShopMainView._shopGroup.showTopChartMagazine(choosenInfo, true);
					  		}else{
					  			ShopMainView._shopGroup.showAllMagazine(choosenInfo,true);
					  		}
					  	}else{
					  		ShopMainView.ShopViewName shopViewName = ShopMainView._shopGroup.getCurrentViewName();
					  		if ( shopViewName == ShopMainView.ShopViewName.ShopTopChartBook ){
					  			CategoryInfo currentCategoryInfo = ShopMainView._shopGroup.getCurrentCategory();
					  			choosenInfo.setKeyWord(currentCategoryInfo.getKeyWord());
					  			ShopMainView._shopGroup.showTopChartBook(choosenInfo, true);
					  		}else{
					  			ShopMainView._shopGroup.showAllBook(choosenInfo,true);
					  		}
					  	}
				  	}
				  	
				}
			});
		          return v;
		        }
		      };
		      addConstantList();
	      setAdapter(_adapter);
	}

	
	public void setCategoryType(CategoryIssueDomain.CategoryType categoryType ){
		_categoryType = categoryType;
	}
	
	public void setShowConstantList(boolean isShowConstantList){
		_isShowContantList = isShowConstantList;
	}
	
	/**
	 * Sorts the caller's list in place, so the caller also sees the new order. With the fixed
	 * entries on, the result is the seven fixed rows followed by the sorted categories.
	 * ArrayAdapter notifies the list on each clear and add by default.
	 */
	public void setListInfo(List<CategoryInfo> listInfo ){
		_adapter.clear();
		if ( _isShowContantList ) {
			addConstantList();
		}
		CategoryComparetor compare = new CategoryComparetor();
		Collections.sort(listInfo, compare);
		int count = listInfo.size();
		for ( int i = 0; i < count; i++ ){
			_adapter.add(listInfo.get(i));
		}
	}
	
	private void addConstantList(){
		// Clearing here as well means the fixed entries always start the list.
		_adapter.clear();
		int countConstant = _listCategoryInfoContant.size();
		for ( int i = 0; i < countConstant; i++ ){
			_adapter.add(_listCategoryInfoContant.get(i));
		}
	}
	
	/**
	 * Five typed entries, then a blank spacer whose name is a single space and whose code is
	 * "empty", then an All entry, in that display order.
	 */
	private List<CategoryInfo> createContantList(){
		List<CategoryInfo> listCategoryInfoContant = new ArrayList<CategoryInfo>();
		CategoryInfo topSellerInfo = new CategoryInfo(CategoryInfo.Type.TopSeller,"empty");
		CategoryInfo newArrival = new CategoryInfo(CategoryInfo.Type.NewArrival,"empty");
		CategoryInfo feature = new CategoryInfo(CategoryInfo.Type.Feature,"empty");
		CategoryInfo specialIssue = new CategoryInfo(CategoryInfo.Type.SpecialIssue,"empty");
		CategoryInfo free = new CategoryInfo(CategoryInfo.Type.Free,"empty");
		CategoryInfo emptyInfo = new CategoryInfo();
		emptyInfo.setCategoryCode("empty");
		emptyInfo.setCategoryName(" ");
		CategoryInfo all = new CategoryInfo(CategoryInfo.Type.All,"empty");
		
		
		listCategoryInfoContant.add(topSellerInfo);
		listCategoryInfoContant.add(newArrival);
		listCategoryInfoContant.add(feature);
		listCategoryInfoContant.add(specialIssue);
		listCategoryInfoContant.add(free);
		listCategoryInfoContant.add(emptyInfo);
		listCategoryInfoContant.add(all);
		return listCategoryInfoContant;
	}
	
	public void setShopCategoryListener(ShopCategoryListener listener ){
		_listener = listener;
	}
}
