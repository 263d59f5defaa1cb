/*
 * Builds a five-tab shop screen whose pages are created once in initComponent and handed to the
 * TabHost through a content factory keyed by tab tag. Selecting a tab dims the previous indicator,
 * brightens the new one, starts the selected page's service and pushes a title through the static
 * ShopMainView._shopChangeListener. The Top Charts tab holds a ViewFlipper with a magazine list
 * and a book list, which switch pages through the flip listener. The pages must exist before the
 * tabs are added, because the factory returns these fields when a tab is shown.
 */
package com.melnevex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import com.melnevex.R;
import com.melnevex.ui.custom.WidgetShopCenter;

public class ShopCenterMainView extends BaseShopView implements TabHost.OnTabChangeListener {

	private TabHost _tab;
	private static final TabHost TabHost = null;
	
	/**
	 * Holds the two top chart lists: the magazine list at index 0 and the book list at index 1, in
	 * the order they are added.
	 */
	private ViewFlipper _layoutTopChardFliper;

	
	private ShopBrowseMainView _layoutBrowse;
	private ShopSearchMainView _layoutSearch;
	
	private FeatureShopBookMainView _layoutFeatureBook;
	private FeatureShopMagazineMainView _layoutFeatureMagazine;
	private TopChartMainMagazineListView _layoutTopChardMagazine;
	private TopChartMainBookListView _layoutTopChardBook;
	
	private WidgetShopCenter _tabHistory;
	/**
	 * Changed by changeTitleName on every tab change.
	 */
	private String _currentTitleName = "Featured Magazines";
	
	/**
	 * Passed to both top chart lists. With only two children, showNext and showPrevious both just
	 * toggle the page, so each method assumes the other list is the one currently showing.
	 */
	private OnFliperTopChart _filperListener = new OnFliperTopChart() {
		
		@Override
		public void flipToMagazine() {
			_layoutTopChardFliper.showPrevious();
			_layoutTopChardMagazine.startService();
		}
		
		@Override
		public void flipToBook() {
			_layoutTopChardFliper.showNext();
			_layoutTopChardBook.startService();
		}
	};
	
	/**
	 * The tags match the tab constants below. Any other tag yields null.
	 */
	private TabHost.TabContentFactory _tabContentFactory = new TabHost.TabContentFactory() {
		
		@Override
		public View createTabContent(String tag) {
			if(tag.equals("featuremagazine")) {
				return _layoutFeatureMagazine;
			} else if(tag.equals("featurebook")) {
				return _layoutFeatureBook;
			} else if(tag.equals("topchart")) {
				return _layoutTopChardFliper;
			} else if(tag.equals("browse")) {
				return _layoutBrowse;
			} else if(tag.equals("search")) {
				return _layoutSearch;
			}
			
			return null;
		}
	};
	
	/**
	 * The layout is inflated into this view itself, so the findViewById call in initComponent can
	 * reach layoutTabhost.
	 */
	public ShopCenterMainView(Context context) {
		super(context);
		
		LayoutInflater inflate = (LayoutInflater)getContext().getSystemService("layout_inflater");
		inflate.inflate(R.layout.shopcentermainview,this,true);
		
		initComponent();
	}
	
	/**
	 * Indices follow the order in which the tabs are added: 0 is Top Charts, 1 Magazines, 2 Books,
	 * 3 Browse and 4 Search.
	 */
	public int getCurrentTabPosition() {
		return _tab.getCurrentTab();
	}
	
	/**
	 * Reruns the tab change handling for the current tab, which pushes its title again and
	 * restarts its page's service.
	 */
	public void changeLocationName() {
		onTabChanged(_tab.getCurrentTabTag());
	}

	private static final String  FEATUREBOOKS = "featurebook";
	private static final String  FEATUREMAGAZINE = "featuremagazine";
	private static final String  TOPCHART = "topchart";
	private static final String  BROWSE = "browse";
	private static final String  SEARCH = "search";
	
	/**
	 * TabHost.setup must run before any tab is added when the TabHost is found in a layout. The
	 * null checks create each page only once per instance.
	 */
	private void initComponent() {
		_tab = (TabHost)findViewById(R.id.layoutTabhost);
		_tab.setup();
		
		
		if (_layoutFeatureMagazine == null) {
			_layoutFeatureMagazine = new FeatureShopMagazineMainView(getContext());
		}
		
		if(_layoutFeatureBook == null) {
			_layoutFeatureBook = new FeatureShopBookMainView(getContext());
		}
			
		if(_layoutTopChardFliper == null) {
			_layoutTopChardFliper = new ViewFlipper(getContext());
			_layoutTopChardFliper.setPadding(0, 0, 0, WidgetShopCenter.WIDGET_HEIGHT);

			_layoutTopChardMagazine = new TopChartMainMagazineListView(getContext(),_filperListener);
			_layoutTopChardBook = new TopChartMainBookListView(getContext(),"_TopSellers",_filperListener);
			// The magazine list is added first, so it is the child shown initially.
			_layoutTopChardFliper.addView(_layoutTopChardMagazine);
			_layoutTopChardFliper.addView(_layoutTopChardBook);
		}
		
		if(_layoutBrowse == null) {
			_layoutBrowse = new ShopBrowseMainView(getContext());
		}
		
		if(_layoutSearch == null) {
			_layoutSearch = new ShopSearchMainView(getContext());
		}
		
		setupComponentTab();
	}
	
	private TabHost.TabSpec _topChartTab;
	private TabHost.TabSpec _featureMagazineTab;
	private TabHost.TabSpec _featureBookTab;
	private TabHost.TabSpec _browseTab;
	private TabHost.TabSpec _searchTab;

	private void setupComponentTab() {
		// The listener is registered before addTab. Adding the first tab makes it current, so
		// onTabChanged already runs with "topchart" during construction, and that call uses the
		// shared listener in ShopMainView.
		_tab.setOnTabChangedListener(this);
		
		Context applicaiton = getContext();
		
		WidgetShopCenter shopTopChart = new WidgetShopCenter(applicaiton, R.drawable.ic_topchart,"Top Charts");
	    // Each spec pairs a tag constant with a WidgetShopCenter indicator and the shared content
	    // factory.
	    _topChartTab = _tab.newTabSpec(TOPCHART).setIndicator(shopTopChart)
	    		.setContent(_tabContentFactory);	
	    
	    WidgetShopCenter shopMagazine = new WidgetShopCenter(applicaiton,  R.drawable.ic_shopmagazine,"Magazines");
	    _featureMagazineTab = _tab.newTabSpec(FEATUREMAGAZINE)
	    		.setIndicator(shopMagazine).setContent(_tabContentFactory);
	    
	    WidgetShopCenter shopBook = new WidgetShopCenter(applicaiton,  R.drawable.ic_shopbook,"Books");
	    _featureBookTab = _tab.newTabSpec(FEATUREBOOKS)
	    		.setIndicator(shopBook).setContent(_tabContentFactory);
	    
	    WidgetShopCenter shopBrowse = new WidgetShopCenter(applicaiton,  R.drawable.ic_browse,"Browse");
	    _browseTab = _tab.newTabSpec(BROWSE).setIndicator(shopBrowse)
	    			.setContent(_tabContentFactory);
	    
	    WidgetShopCenter shopSearch = new WidgetShopCenter(applicaiton,  R.drawable.ic_search,"Search");
	    _searchTab = _tab.newTabSpec(SEARCH).setIndicator(shopSearch)
	    			.setContent(_tabContentFactory);
	    
	    
	    // This add order fixes the tab indices. The first tab added becomes current at once.
	    _tab.addTab(_topChartTab);
	    _tab.addTab(_featureMagazineTab);
	    _tab.addTab(_featureBookTab);
	    _tab.addTab(_browseTab);
	    _tab.addTab(_searchTab);
	    
	    // Tab 0 is already current after the first addTab, so TabHost treats this as no change and
	    // onTabChanged does not fire again.
	    _tab.setCurrentTab(0);
	}
	
	private static final String TITLENAME_MAGAZINESFEATURE = "Featured Magazines";
	private static final String TITLENAME_BOOKSFEATURE = "Featured Books";
	private static final String TITLENAME_TOPCHRAT = "Top Charts";
	private static final String TITLENAME_BROWSE = "Browse";
	private static final String TITLENAME_SEARCH = "Search";
	
	/**
	 * The title is stored and then forwarded to the static listener, which must not be null.
	 */
	private void changeTitleName(String titleName) {
		_currentTitleName = titleName;
		ShopMainView._shopChangeListener.changeTitleName(_currentTitleName);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Dim the previously selected tab and highlight the current one
		if(_tabHistory != null) {
			_tabHistory.setAlpha(125);
		}
		
		// The cast holds because setupComponentTab gives every tab a WidgetShopCenter indicator.
		WidgetShopCenter now = (WidgetShopCenter)_tab.getCurrentTabView();
		now.setAlpha(250);
		// The indicator is remembered so that the next tab change can dim it.
		_tabHistory = now;
		
		
		
		// Each branch starts its page's service before setting the title. Search only changes the
		// title.
		if(tabId.equals(FEATUREMAGAZINE)) {
			_layoutFeatureMagazine.startService();
			changeTitleName(TITLENAME_MAGAZINESFEATURE);
		} else if(tabId.equals(FEATUREBOOKS)) {
			_layoutFeatureBook.startService();
			changeTitleName(TITLENAME_BOOKSFEATURE);
		} else if(tabId.equals(TOPCHART)) {
			// Restarts whichever top chart list the flipper is showing.
			if(_layoutTopChardFliper.getCurrentView().equals(_layoutTopChardMagazine)) {
				_layoutTopChardMagazine.startService();
			} else {
				_layoutTopChardBook.startService();
			}
			changeTitleName(TITLENAME_TOPCHRAT);
		} else if(tabId.equals(BROWSE)) {
			_layoutBrowse.startService();
			changeTitleName(TITLENAME_BROWSE);
		} else if(tabId.equals(SEARCH)) {
			changeTitleName(TITLENAME_SEARCH);
		}
	}

	/**
	 * The core hooks are empty here. The pages are started from onTabChanged instead.
	 */
	@Override
	protected void startCoreLocalService() {
		
	}

	@Override
	protected void stopCoreService() {
		
	}

	@Override
	protected void startCoreService() {
		
	}

	@Override
	protected void refreshCore() {
		
	}

	@Override
	protected void refreshUserDataCore() {
		
	}
	
}
