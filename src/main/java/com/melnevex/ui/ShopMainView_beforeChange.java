/*
 * Shows magazine categories in a ShopCategorySelectionView inflated from the categoryshop layout,
 * and refreshes them from the magazine category domain. loadCategoryShop puts the domain's
 * snapshot on screen at once, then can start an update request whose callback replaces the list.
 * The static _listInfo keeps the last successful result, so a newly built view starts with it. The
 * search button and list selections both report to the listener given to setShopViewListener.
 */
package com.melnevex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melnevex.R;
import com.melnevex.data.CategoryInfo;
import com.melnevex.service.CategoryIssueDomain;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.ShopCategorySelectionView;

import java.util.ArrayList;
import java.util.List;

public class ShopMainView_beforeChange extends LinearLayout implements ObDomainUpdateRequestListener<List<CategoryInfo>> {
	
	/**
	 * Static, so it is shared by every instance and outlives any one view; the constructor hands
	 * it to each new list before any load happens.
	 */
	private static List<CategoryInfo> _listInfo = new ArrayList<CategoryInfo>();			

	private ShopCategorySelectionView _listView;
	private ShopListener _listtest;
	
	public ShopMainView_beforeChange(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.categoryshop, this, true);
		_listView = (ShopCategorySelectionView) findViewById(R.id.excategorylist);	
		_listView.setListInfo(_listInfo);	
		_listView.requestFocus();
		
		Button b = (Button) findViewById(R.id.search);
		b.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs setShopViewListener to have run before the button is pressed; a new, empty
				// CategoryInfo is sent rather than a selected category.
				_listtest.gotShopViewAction(new CategoryInfo());
			
			}
		});
		
		
	}		

	/**
	 * With isCacheOnly true only the snapshot is shown; with false an update request also starts,
	 * and its result arrives in requestDidFinishedWithResult because this view is the listener.
	 */
	public void loadCategoryShop(boolean isCacheOnly)
	{		
		CategoryIssueDomain categoryDomain = ObClientRootContext.getServiceRoot().getUserContext()
				.getCategoryDoamin(CategoryIssueDomain.CategoryType.Magazine);
		ObDomainSnapshot<List<CategoryInfo>> snapshot = categoryDomain.takeSnapShot();
		_listView.setListInfo(snapshot.getInfolist());
		if(!isCacheOnly)
		{
			ObDomainRequestContext<List<CategoryInfo>> request = categoryDomain.newUpdatingRequest(snapshot);
			request.setListener(this);
			request.start(getContext());
		}			
	}
	

	
	public void setShopViewListener(ShopListener listtest)
	{
	this._listtest = listtest;
	// The same listener goes to the list so category selections reach it as well as the search
	// button.
	_listView.setListlistener(listtest);
	}

	
	@Override
	public void requestDidStart() {
		
	}

	@Override
	public void requestDidFinishedWithResult(ObRequestResult<List<CategoryInfo>> result) {	
		// On failure nothing changes, so the list keeps showing the snapshot or earlier data.
		if(result.isSuccess())
		{			
			// Stored in the static field so later instances open with this result.
			_listInfo = result.getData();			
			_listView.setListInfo(_listInfo);
		}		
	}

	@Override
	public void requestitemDidUpdate(List<CategoryInfo> listInfo,
			UpdateKind.Action action) {		
	}

	@Override
	public void updateProgressValue(int successPercent) {
		
	}
}
