/*
 * Shows the magazine list for one shop category as a view and reloads it from the shop domain.
 * startCoreService runs a full load with the loading indicator the first time, and a cache-only
 * load after that. The static _isloaded flag decides which, and all instances share it.
 * loadShopList shows the cached snapshot right away if it has items, fetches the user's
 * subscriptions, and can start an update request that reports back to this class. Only an
 * UpDateResult update replaces the whole list. Row views come from create and requestView, and row
 * buttons lead to the price dialog or the detail page through ShopMainView._shopGroup.
 */
package com.melnevex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.SubscriptionInfo;
import com.melnevex.data.UserSubscriptionInfo;
import com.melnevex.data.comparator.ShopComparetor;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ObUserContext;
import com.melnevex.service.ShopIssueDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.service.UserSubscriptionDomain;
import com.melnevex.ui.custom.ObListView;
import com.melnevex.ui.custom.ShopMagazineListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopMainMagazineListView extends BaseShopView implements ButtonEventListener,
	ObDomainUpdateRequestListener<List<MagazineInfo>>,
	ViewRequestListener<ShopMagazineListItem, MagazineInfo>
{
	private ProgressDialog				_loadingdialog;
	private ObListView<ShopMagazineListItem, MagazineInfo>	_shopListView;
	/**
	 * Static, so every instance shares it. It is set true as soon as a full load starts and set
	 * back to false when that request fails, so the next startCoreService goes to the network
	 * again.
	 */
	public static boolean				_isloaded = false;
	private ShopIssueDomain				_shopIssueDomain;
	/**
	 * Static and shared across instances. It is replaced wholesale by the domain snapshot or by an
	 * UpDateResult list, never merged.
	 */
	private static List<MagazineInfo>	_listInfo				= new ArrayList<MagazineInfo>();
	/**
	 * Category key passed to getShopDomain on each load.
	 */
	private String						_categoryCode			= "_TopSellers";
	private MagazineInfo				_detailpageData;
	private final ImageLoader			_mImageLoader			= new ImageLoader();
	private ObUserContext				_userContext			= ObClientRootContext.getServiceRoot().getUserContext();
	private Handler						_handler				= new Handler();
	/**
	 * Switched to sort-index mode in the constructor, before any load can run, and then used to
	 * sort both snapshot and update lists.
	 */
	ShopComparetor						_comparetor				= new ShopComparetor();
	/**
	 * Starts as the cached snapshot and is replaced only when a subscription request succeeds;
	 * findUserSubscription reads it.
	 */
	private List<UserSubscriptionInfo>	_listUserSubscripitonInfo;
	
	public ShopMainMagazineListView(Context context)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View shopview = inflater.inflate(R.layout.shoplist, this, false);
		_shopListView = new ObListView<ShopMagazineListItem, MagazineInfo>(context);
		
		_shopListView.setOnViewRequestListener(this);
		_shopListView.setDivider(null);
		addView(_shopListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		_shopListView.setOnViewRequestListener(this);
		
		// The mode must be set before loadShopList sorts anything; loads only begin later, through
		// startCoreService.
		_comparetor.setMode(ShopComparetor.MODE_SORTINDEX);
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		// Halts the shop domain's update if a load has created one. A view that never loaded has a
		// null domain and skips this.
		stopAllService();
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onAttachedToWindow()
	{
		// Redraws the rows already held when the view is attached again, without loading anything.
		_shopListView.notificateData();
		super.onAttachedToWindow();
	}
	
	private void stopAllService()
	{
		if (_shopIssueDomain != null)
		{
			_shopIssueDomain.stopUpdate();
		}
	}
	
	/**
	 * Fills _listUserSubscripitonInfo from the cached snapshot at once, so lookups work before the
	 * request ends. A successful request then overwrites it, and a failed one leaves the snapshot
	 * list in place.
	 */
	private void initUserSubscription()
	{
		UserSubscriptionDomain userSubscriptionDomain = _userContext.getUserSubscriptionDomain();
		ObDomainSnapshot<List<UserSubscriptionInfo>> snapShot = userSubscriptionDomain.takeSnapShot();
		_listUserSubscripitonInfo = snapShot.getInfolist();
		
		ObDomainRequestContext<List<UserSubscriptionInfo>> requestUserSubscription = userSubscriptionDomain.newUpdatingRequest(snapShot);
		requestUserSubscription.setListener(new ObRequestListener<List<UserSubscriptionInfo>>()
		{
			@Override
			public void requestDidStart()
			{
				
			}
			
			@Override
			public void requestDidFinishedWithResult(ObRequestResult<List<UserSubscriptionInfo>> result)
			{
				if (result.isSuccess())
				{
					_listUserSubscripitonInfo = result.getData();
				}
			}
			
		});
		requestUserSubscription.start(getContext());
	}
	
	/**
	 * When isCacheOnly is true, only the snapshot is shown. When it is false, an updating request
	 * built from that snapshot is also started, with this view as its update listener. The domain
	 * is looked up again on each call.
	 */
	private void loadShopList(boolean isCacheOnly)
	{
		_shopIssueDomain = ObClientRootContext.getServiceRoot().getUserContext().getShopDomain(_categoryCode);
		ObDomainSnapshot<List<MagazineInfo>> snapShot = _shopIssueDomain.takeSnapShot();
		_listInfo = snapShot.getInfolist();
		// An empty snapshot leaves the loading indicator up and the list view unchanged until the
		// update request delivers data.
		if (_listInfo.size() > 0)
		{
			ShopMainView._shopGroup.closeLoading();
			Collections.sort(_listInfo, _comparetor);
			_shopListView.setListInfo(_listInfo);
		}
		initUserSubscription();
		
		if (!isCacheOnly)
		{
			ObDomainRequestContext<List<MagazineInfo>> domainRequest = _shopIssueDomain.newUpdatingRequest(snapShot);
			domainRequest.setUpdateListener(this);
			domainRequest.start(getContext());
		}
	}
	
	/**
	 * Linear scan that returns the first entry whose magazine code equals magazineCode. It returns
	 * null when the list is null or nothing matches. magazineCode must be non-null, because equals
	 * is called on it.
	 */
	private UserSubscriptionInfo findUserSubscription(String magazineCode)
	{
		if (_listUserSubscripitonInfo != null)
		{
			int count = _listUserSubscripitonInfo.size();
			for (int i = 0; i < count; i++)
			{
				UserSubscriptionInfo userSubscription = _listUserSubscripitonInfo.get(i);
				if (magazineCode.equals(userSubscription.getMagazineCode()))
				{
					return userSubscription;
				}
			}
		}
		return null;
	}
	
	@Override
	public void gotButtonClick(View v, View item)
	{
		ShopMagazineListItem shopItem = ((ShopMagazineListItem) item);
		MagazineInfo info = shopItem.getInfo();
		// The buy button opens the price dialog with the latest issue, the magazine's subscription
		// info, the user's subscription (null if none) and 0. Any other button opens the detail
		// page.
		if (v.getId() == R.id.btnBuy)
		{
			List<SubscriptionInfo> infolist = _userContext.getSubscriptionDomain(info.getMagazineCode()).takeSnapShot().getInfolist();
			ShopMainView._shopGroup.showPriceDialog(info.getLastedMagazineIssueInfo(), info.getSubscriptionInfo(), findUserSubscription(info.getMagazineCode()), 0);
		}
		else
		{
			_detailpageData = info;
			ShopMainView._shopGroup.showShopDetail(_detailpageData);
		}
	}
	
	@Override
	public void requestDidStart()
	{
	
	}
	
	@Override
	public void requestDidFinishedWithResult(ObRequestResult<List<MagazineInfo>> result)
	{
		// The loading indicator closes on success and failure alike. Only a failure clears
		// _isloaded.
		ShopMainView._shopGroup.closeLoading();
		if (!result.isSuccess())
		{
			_isloaded = false;
		}
	}
	
	@Override
	public void requestitemDidUpdate(List<MagazineInfo> listInfo, UpdateKind.Action action)
	{
		// Only an UpDateResult replaces the list. The incoming list is sorted in place first, so
		// the stored and shown list share one order.
		if (action == UpdateKind.Action.UpDateResult)
		{
			Collections.sort(listInfo, _comparetor);
			ShopMainView._shopGroup.closeLoading();
			_listInfo = listInfo;
			_shopListView.setListInfo(_listInfo);
		}
		
		int count = listInfo.size();
		// Incremental add/update handling below is disabled
		if (true)
		{
			return;
		}
		
		if (action == UpdateKind.Action.Add)
		{
			for (int i = 0; i < count; i++)
			{
				MagazineInfo info = listInfo.get(i);
				_listInfo.add(info);
				_shopListView.addInfo(info);
			}
		}
		else if (action == UpdateKind.Action.Update)
		{
			
			for (int i = 0; i < count; i++)
			{
				MagazineInfo info = listInfo.get(i);
				int listCount = _listInfo.size();
				for (int k = 0; k < listCount; k++)
				{
					if (info.getMagazineCode().equals(_listInfo.get(k).getMagazineCode()))
					{
						_listInfo.set(k, info);
						break;
					}
				}
			}
		}
	}
	
	@Override
	public ShopMagazineListItem requestView(ShopMagazineListItem view, MagazineInfo info, int position)
	{
		// Rows receive a 1-based number, so position 0 is shown with 1.
		view.setInfo(info, _mImageLoader, position + 1);
		return view;
	}
	
	@Override
	public void updateProgressValue(int successPercent)
	{
	}
	
	@Override
	public ShopMagazineListItem create()
	{
		ShopMagazineListItem viewItem = new ShopMagazineListItem(getContext());
		viewItem.setButtonEventListener(this);
		return viewItem;
	}
	
	@Override
	protected void stopCoreService()
	{
	
	}
	
	@Override
	protected void startCoreService()
	{
		// On the first call _isloaded is set true right after the request starts, not when it
		// ends. Later calls only redisplay the cache.
		if (!_isloaded)
		{
			ShopMainView._shopGroup.showLoading();
			loadShopList(false);
			_isloaded = true;
		}
		else
		{
			startCoreLocalService();
		}
	}
	
	@Override
	protected void refreshCore()
	{
		_shopListView.notificateData();
	}
	
	@Override
	protected void refreshUserDataCore()
	{
		// A network reload runs only for a logged-in user; otherwise nothing changes.
		if (ObClientRootContext.getServiceRoot().getUserContext().isLogin())
		{
			loadShopList(false);
		}
	}
	
	@Override
	protected void startCoreLocalService()
	{
		loadShopList(true);
	}
}
