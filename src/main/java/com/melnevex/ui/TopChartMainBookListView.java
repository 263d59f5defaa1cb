/*
 * Lists top-chart books for one category in a bordered list inside the shop, with a button that
 * flips to the magazine chart and a link to the full paid chart. Loading starts in
 * startCoreService. The first call in the process shows a cached snapshot at once and then runs a
 * network update, whose results arrive through requestitemDidUpdate and
 * requestDidFinishedWithResult; later calls only show the cache again. This class serves as the
 * list's row factory and row filler, and each row sends its button clicks back to gotButtonClick,
 * while the loading indicator is driven through ShopMainView._shopGroup.
 */
package com.melnevex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.CategoryInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.comparator.ListMagazineIssueInfoComparator;
import com.melnevex.data.ui.ObPreviewInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ShopBookDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.ObListView;
import com.melnevex.ui.custom.ShopBookListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopChartMainBookListView extends BaseShopView implements
		ButtonEventListener, ObDomainUpdateRequestListener<List<MagazineIssueInfo>>,
		ViewRequestListener<ShopBookListItem, MagazineIssueInfo> {
	/**
	 * Static, so it is shared by every instance: once any instance has started a network load,
	 * later instances only read the cache.
	 */
	private static boolean _isloaded = false;
	
	private String _categoryCode;
	/**
	 * Static and replaced whole by each load, so all instances see the last list loaded.
	 */
	private static List<MagazineIssueInfo> _listInfo = new ArrayList<MagazineIssueInfo>();
	private ObListView<ShopBookListItem, MagazineIssueInfo> _shopListView;
	
	
	private ProgressDialog _loadingdialog;
	private ListMagazineIssueInfoComparator _comparetor = new ListMagazineIssueInfoComparator();
	ImageLoader _mImageLoader = new ImageLoader();
	private OnFliperTopChart _fliperListener;
	public TopChartMainBookListView(Context context, final String categoryCode) {
		this(context,categoryCode,null);
	}
	public TopChartMainBookListView(final Context context,final String categoryCode, OnFliperTopChart fliperlistner) {
		super(context);
		_fliperListener = fliperlistner;
		
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		inflater.inflate(R.layout.listborder, this, true);

		_shopListView = new ObListView<ShopBookListItem, MagazineIssueInfo>(context);
		_shopListView.setOnViewRequestListener(this);
		_shopListView.setDivider(null);
		// Sets the ordering to each item's sort index before any list is sorted.
		_comparetor.setMode(ListMagazineIssueInfoComparator.BY_SORTINDEX);
		LinearLayout layoutBody = (LinearLayout)findViewById(R.id.layoutBodyMainView);
		
		LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		listParam.weight = 1;
		layoutBody.addView(_shopListView,listParam);
		_categoryCode = categoryCode;
		
		
		TextView txtSwticher = (TextView)findViewById(R.id.txtSwitcher);
		txtSwticher.setText("Magazines");
		// Flips only when a listener was given; the two-argument constructor passes none, so the
		// tap then does nothing.
		txtSwticher.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(_fliperListener != null){
					_fliperListener.flipToMagazine();
				}
				
			}
		});
		TextView txtLocation = (TextView)findViewById(R.id.txtLocation);
		txtLocation.setText("Books");
		
		TextView txtMore = (TextView)findViewById(R.id.txtMore);
		txtMore.setText("More");
		txtMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the full book chart for the "#toppaid" code in the All category.
				ShopMainView._shopGroup.showTopChartBook(new CategoryInfo(CategoryInfo.Type.All,"#toppaid"), false);
			}
		});
	}


	/**
	 * Reads the domain's current snapshot first so cached items appear without waiting. With
	 * isCacheOnly false it also starts an update request from that snapshot, with this view as
	 * listener; otherwise it just closes the loading indicator.
	 */
	private void loadShopList(boolean isCacheOnly) {
		
		
		 ShopBookDomain domain = ObClientRootContext.getServiceRoot().getUserContext().getShopBookDomain(_categoryCode,"",0,24);
		 ObDomainSnapshot<List<MagazineIssueInfo>> snapShot= domain.takeSnapShot();
		 
		 _listInfo = snapShot.getInfolist();


		 // With an empty snapshot the list is left untouched, and the indicator stays up only on
		 // the update path.
		 if(_listInfo.size()>0){
			
			 // Sorts the snapshot list in place before it is handed to the list view.
			 Collections.sort(_listInfo, _comparetor);
			 ShopMainView._shopGroup.closeLoading();
			 
			 
			 this._shopListView.setListInfo(_listInfo);
			 
		 }
		 
		 if(!isCacheOnly){
			ShopMainView._shopGroup.showLoading();
			 ObDomainRequestContext<List<MagazineIssueInfo>> domainRequest = domain.newUpdatingRequest(snapShot);
			 domainRequest.setUpdateListener(this);
			 domainRequest.start(getContext());
		 }else{
			 ShopMainView._shopGroup.closeLoading();
		 }

	}

	@Override
	public void gotButtonClick(View v, View item) {
		int id = v.getId();
		ShopBookListItem bookListItem = (ShopBookListItem) item;
		MagazineIssueInfo info = bookListItem.getInfo();
		if (id == R.id.btnBuy) {
			
			// A free book goes straight to getFree only for a logged-in user; a paid book, or a
			// free one with no login, opens the price dialog instead.
			if(info.getPrices().isFree() && ObClientRootContext.getServiceRoot()
					.getUserContext().isLogin()){
				ShopMainView._shopGroup.getFree(info,1);
				
			}else{
				ShopMainView._shopGroup.showPriceDialog(info, null, null,1);
			}
		} else if (id == R.id.btnPreview || id == R.id.img) {
			// Preview and cover taps do nothing for a purchased book.
			if (!info.isPurchased()) {
				openpreviewPage(info);
			}
		}
	}

	private void openpreviewPage(MagazineIssueInfo info) {
		ShopMainView._shopGroup.showPreviewBook(new ObPreviewInfo(null,
				info, null,1));
	}

	@Override
	public void requestDidStart() {
	}

	@Override
	public void requestDidFinishedWithResult(
			ObRequestResult<List<MagazineIssueInfo>> result) {
		
		 // Closes the indicator whether or not the request succeeded; only a failure shows its
		 // message as a short toast.
		 ShopMainView._shopGroup.closeLoading();
		 if (!result.isSuccess()) {
			 Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
		 }
	}
	@Override
	public void requestitemDidUpdate(List<MagazineIssueInfo> listInfo,
			com.melnevex.service.UpdateKind.Action action) {
		 // Only a full result replaces the list; other update actions are ignored here.
		 if(UpdateKind.Action.UpDateResult == action){
			
			 Collections.sort(listInfo, _comparetor);
			 ShopMainView._shopGroup.closeLoading();
			 _listInfo = listInfo;
			 this._shopListView.setListInfo(_listInfo);
			
		 }
	}
	@Override
	public void updateProgressValue(int successPercent) {
	}
	@Override
	public ShopBookListItem requestView(ShopBookListItem view,
			MagazineIssueInfo info, int position) {
		ShopBookListItem listItem = view;
		// Passes the zero-based row position plus one, so the first row gets 1.
		listItem.setInfo(info,_mImageLoader, position +1,true);
	
		
		return listItem;
	}
	@Override
	public ShopBookListItem create() {
		
				ShopBookListItem viewItem = new ShopBookListItem(getContext());
				// Each new row reports its button taps to gotButtonClick.
				viewItem.setButtonEventListener(this);
				return viewItem;
	}
	

	@Override
	protected void stopCoreService() {
	
	}
	
	@Override
	protected void startCoreService() {
		// The static flag makes only the first start in the process go to the network; every later
		// start falls back to the cache-only load.
		if(!_isloaded){
			ShopMainView._shopGroup.showLoading();
			loadShopList(false);
			_isloaded = true;
		}else{
			startCoreLocalService();
		}
		
		
	}
	
	@Override
	protected void refreshCore() {
		_shopListView.notificateData();
	}

	@Override
	protected void refreshUserDataCore() {
	
		
	}
	@Override
	protected void startCoreLocalService() {
		loadShopList(true);
		
	}

	
	
}
