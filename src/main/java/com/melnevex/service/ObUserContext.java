/*
 * Holds per-user state for one user name: domain objects created on first request and found again
 * by code, a fixed set of category and removal domains, the user's subscription list, and flags
 * that record which library, category and subscription loads have finished. Callers mark a load as
 * done through the flag setters and check it with the matching getters. requestUserSubscription
 * uses its flag to skip the network request and answer from the cached list. Most getters scan a
 * list and append a new domain when nothing matches, so each key maps to one shared instance for
 * the life of this context.
 */
package com.melnevex.service;

import android.content.Context;

import com.melnevex.data.UserSubscriptionInfo;

import java.util.ArrayList;
import java.util.List;

public class ObUserContext {

	private String _userName;

	private ObClientRootContext _root;

	private LibraryIssueDomain _libraryDomain;
	private LibraryBookSampleDomain _libraryBookSampleDomain;

	private List<ShopIssueDomain> _listShopDomain = new ArrayList<ShopIssueDomain>();

	private List<ShopBackIssueDomain> _listBackDomain = new ArrayList<ShopBackIssueDomain>();

	private List<BookDomain> _listBookDomain = new ArrayList<BookDomain>();

	private List<SubscriptionDomain> _listSubscriptionInfo = new ArrayList<SubscriptionDomain>();

	private List<PreviewDomain> _listPreviewDomain = new ArrayList<PreviewDomain>();

	private UserSubscriptionDomain _userSubscriptionDomain = new UserSubscriptionDomain();
	

	private List<ShopBookDomain> _listShopBookDomain = new ArrayList<ShopBookDomain>();

	private MagazineRemovedDomain[] _arrayMagazineRemovedDomain = {
			new MagazineRemovedDomain(0), new MagazineRemovedDomain(1) };

	private CategoryIssueDomain _categoryDomain[] = new CategoryIssueDomain[4];

	private List<UserSubscriptionInfo> _listUserSubscriptionInfo = new ArrayList<UserSubscriptionInfo>();

	private AccountInfoDomain _accountInfoDomain = new AccountInfoDomain();
	
	private ObClientServicePayment _paymentService;
	
	private UserLoadDataState _logUserRequestData = new UserLoadDataState();
	/**
	 * Load-completion flags, all false on creation. Each is set by its matching method below and
	 * read by the is... getters. Only the subscription flag can be set back to false.
	 */
	private class UserLoadDataState
	{
		 boolean   usersubscriptionLoading       = false;
		 boolean   libraryMagazineLoaded         = false;
		 boolean   libraryBooksLoaded            = false;
		 boolean   libraryBookSampleLoaded       = false;
		 boolean   categoryBookLoaded            = false;
		 boolean   categoryMagazineLoaded        = false;
		 boolean   shopTopSellerMagazinesLoaded  = false;
		 boolean   ShopTopSellerBooksLoaded      = false;
	}
	
	public boolean isLoadedSubscription()
	{
		return _logUserRequestData.usersubscriptionLoading;
	}
	
	public boolean isLibraryMagazineLoaded()
	{
		return _logUserRequestData.libraryMagazineLoaded;
	}

	public boolean isLibraryBookLoaded()
	{
		return _logUserRequestData.libraryBooksLoaded;
	}
	
	public boolean isLibraryBookSampleLoaded()
	{
		return _logUserRequestData.libraryBookSampleLoaded;
	}
	
	public boolean isCategoryMagazineLoaded()
	{
		return _logUserRequestData.categoryMagazineLoaded;
	}
	
	public boolean isCategoryBookLoaded()
	{
		return _logUserRequestData.categoryBookLoaded;
	}
	
	public void libraryMagazineLoaded()
	{
		_logUserRequestData.libraryMagazineLoaded = true;
	}
	
	public void libraryBookLoaded()
	{
		_logUserRequestData.libraryBooksLoaded = true;
	}
	
	public void libraryBookSampleLoaded()
	{
		_logUserRequestData.libraryBookSampleLoaded = true;
	}
	
	public void categoryMagazineLoaded()
	{
		_logUserRequestData.categoryMagazineLoaded = true;
	}
	
	public void categoryBookLoaded()
	{
		_logUserRequestData.categoryBookLoaded = true;
	}
	
	/**
	 * Passing false makes the next requestUserSubscription send a fresh request instead of
	 * answering from the cached list.
	 */
	public void setUserSubscriptionLoaded(boolean isLoaded)
	{
		_logUserRequestData.usersubscriptionLoading = isLoaded;
	}
	
	
	public ObUserContext(ObClientRootContext root, String userName) {
		super();
		this._root = root;
		this._userName = userName;
		_logUserRequestData = new UserLoadDataState();

	}

	/**
	 * Counts as logged in whenever the name differs from the single literal compared here. A null
	 * name makes equals throw NullPointerException.
	 */
	public boolean isLogin() {
		return !_userName.equals("d");
	}

	/**
	 * Stops the current library domain's service and drops it, so the next getLibraryIssueDomain
	 * call builds a new one bound to the root context.
	 */
	public void clearLibrary() {
		if (_libraryDomain != null)
			_libraryDomain.stopService();

		_libraryDomain = null;
	}

	public CategoryIssueDomain getCategoryDoamin(CategoryIssueDomain.CategoryType type) {
		return getCategoryDoamin(type, false);
	}

	/**
	 * Caches up to four domains by slot: magazine without specials in 0, magazine with specials in
	 * 1, any other type without specials in 2, and with specials in 3. Each slot is built on first
	 * request and never reset, so getCategoryDoamin(Magazine, true) returns the same object on
	 * every later call.
	 */
	public CategoryIssueDomain getCategoryDoamin(CategoryIssueDomain.CategoryType type,
			boolean isShowSpecial) {
		CategoryIssueDomain category = null;
		if (type == CategoryIssueDomain.CategoryType.Magazine) {
			if (isShowSpecial) {
				if (_categoryDomain[1] == null)
					_categoryDomain[1] = new CategoryIssueDomain(type,
							isShowSpecial);
				category = _categoryDomain[1];
			} else {
				if (_categoryDomain[0] == null)
					_categoryDomain[0] = new CategoryIssueDomain(type,
							isShowSpecial);
				category = _categoryDomain[0];
			}
		} else {
			if (isShowSpecial) {
				if (_categoryDomain[3] == null)
					_categoryDomain[3] = new CategoryIssueDomain(type,
							isShowSpecial);
				category = _categoryDomain[3];
			} else {
				if (_categoryDomain[2] == null)
					_categoryDomain[2] = new CategoryIssueDomain(type,
							isShowSpecial);
				category = _categoryDomain[2];
			}
		}

		return category;
	}

	/**
	 * Linear scan returns the first domain whose magazine code equals the argument. Otherwise a
	 * new one is appended and returned.
	 */
	public ShopBackIssueDomain getBackIssueDomain(String magazineCode) {
		int count = _listBackDomain.size();
		for (int i = 0; i < count; i++) {
			ShopBackIssueDomain domain = _listBackDomain.get(i);
			if (magazineCode.equals(domain.getMagazineCode()))
				return domain;
		}

		ShopBackIssueDomain back = new ShopBackIssueDomain(magazineCode);
		_listBackDomain.add(back);
		return back;
	}

	/**
	 * Same find-or-create scan as getBackIssueDomain, keyed by category code.
	 */
	public ShopIssueDomain getShopDomain(String categoryCode) {
		int count = _listShopDomain.size();
		for (int i = 0; i < count; i++) {
			ShopIssueDomain domain = _listShopDomain.get(i);
			if (categoryCode.equals(domain.getCategoryCode()))
				return domain;
		}

		ShopIssueDomain shop = new ShopIssueDomain(categoryCode);
		_listShopDomain.add(shop);
		return shop;
	}

	/**
	 * Built lazily with the root context and kept until clearLibrary discards it.
	 */
	public LibraryIssueDomain getLibraryIssueDomain() {
		if (_libraryDomain == null)
			_libraryDomain = new LibraryIssueDomain(_root);

		return _libraryDomain;
	}
	
	public LibraryBookSampleDomain getLibraryBookSampleDomain() {
		if (_libraryBookSampleDomain == null)
			_libraryBookSampleDomain = new LibraryBookSampleDomain();

		return _libraryBookSampleDomain;
	}

	/**
	 * Matches on the issue code alone, so headCode and magazineType only matter when the domain is
	 * first created. A later call with the same issue code but another type gets the earlier
	 * instance.
	 */
	public BookDomain getBookDomain(String magazineIssueCode, String headCode,
			int magazineType) {
		int count = _listBookDomain.size();
		for (int i = 0; i < count; i++) {
			BookDomain book = _listBookDomain.get(i);
			if (magazineIssueCode.equals(book.getMagazineIssueCode()))
				return book;
		}

		BookDomain book = new BookDomain(magazineIssueCode, headCode,
				magazineType);
		_listBookDomain.add(book);
		return book;
	}

	/**
	 * Same find-or-create scan, keyed by magazine code.
	 */
	public SubscriptionDomain getSubscriptionDomain(String magazineCode) {
		int count = _listSubscriptionInfo.size();
		for (int i = 0; i < count; i++) {
			SubscriptionDomain domain = _listSubscriptionInfo.get(i);
			if (magazineCode.equals(domain.getMagazineCode()))
				return domain;
		}

		SubscriptionDomain subscription = new SubscriptionDomain(magazineCode);
		_listSubscriptionInfo.add(subscription);
		return subscription;
	}

	/**
	 * Like getBookDomain, only the issue code is matched; headCode and magazineType are used just
	 * on creation.
	 */
	public PreviewDomain getPreviewDomain(String magazineIssueCode,
			String headCode, int magazineType) {
		int count = _listPreviewDomain.size();
		for (int i = 0; i < count; i++) {
			PreviewDomain domain = _listPreviewDomain.get(i);
			if (magazineIssueCode.equals(domain.getMagazineIssueCode()))
				return domain;
		}

		PreviewDomain preview = new PreviewDomain(magazineIssueCode, headCode,
				magazineType);
		_listPreviewDomain.add(preview);
		return preview;
	}

	/**
	 * A candidate is built first so cached entries can be compared with its same method. On a
	 * match the candidate is discarded and the cached domain returned; otherwise the candidate is
	 * stored.
	 */
	public ShopBookDomain getShopBookDomain(String categoryCode,
			String sortType, int idxRequest, int pageSize) {
		ShopBookDomain newDomain = new ShopBookDomain(categoryCode, sortType,
				idxRequest, pageSize);

		for (ShopBookDomain oldDomain : _listShopBookDomain) {
			if (oldDomain.same(newDomain))
				return oldDomain;
		}

		_listShopBookDomain.add(newDomain);
		return newDomain;
	}

	/**
	 * Type 0 selects the first domain and any other value the second, e.g. 1 or 5 both return
	 * index 1.
	 */
	public MagazineRemovedDomain getMagazineRemovedDomain(int magazineType) {
		return magazineType == 0 ? _arrayMagazineRemovedDomain[0]
				: _arrayMagazineRemovedDomain[1];
	}

	public UserSubscriptionDomain getUserSubscriptionDomain() {
		return _userSubscriptionDomain;
	}

	public AccountInfoDomain getAccountInfoDoamin() {
		return _accountInfoDomain;
	}
	
	public String getUserName() {
		return _userName;
	}

	// DOWNLOAD USER SUBSCRIPTION
	public List<UserSubscriptionInfo> getListUserSubscription() {
		return _listUserSubscriptionInfo;
	}

	/**
	 * Clears in place without touching the loaded flag, which alone decides whether
	 * requestUserSubscription refetches.
	 */
	public void clearUserSubscription() {
		_listUserSubscriptionInfo.clear();
	}

	/**
	 * Returns null when no subscription has the given magazine code.
	 */
	public UserSubscriptionInfo getUserSubscription(String magazineCode) {
		int count = _listUserSubscriptionInfo.size();
		for (int i = 0; i < count; i++) {
			UserSubscriptionInfo domain = _listUserSubscriptionInfo.get(i);
			if (magazineCode.equals(domain.getMagazineCode()))
				return domain;
		}

		return null;
	}

	/**
	 * Answers from the cache when the loaded flag is set; otherwise builds an updating request
	 * from a snapshot of the subscription domain and starts it. The domain comes from the user
	 * context held by the service root rather than from this instance's field.
	 */
	public void requestUserSubscription(final Context context,
			final UserSubscriptionListener listener) {
		ObClientRootContext root = ObClientRootContext.getServiceRoot();
		ObUserContext ouser = root.getUserContext();
		UserSubscriptionDomain domain = ouser.getUserSubscriptionDomain();
		
		// Cached path: the listener gets the current list and no request is made.
		if(_logUserRequestData.usersubscriptionLoading) {
			if(listener != null)
				listener.responseUserSubscription(_listUserSubscriptionInfo);
			return;
		}
		
		ObRequestContext<List<UserSubscriptionInfo>> request = domain
				.newUpdatingRequest(domain.takeSnapShot());
		request.setListener(new ObRequestListener<List<UserSubscriptionInfo>>() {
			@Override
			public void requestDidStart() {

			}

			@Override
			public void requestDidFinishedWithResult(
					ObRequestResult<List<UserSubscriptionInfo>> result) {
				// On failure nothing changes and the listener is not called.
				if (result.isSuccess()) {
					setUserSubscriptionLoaded(true);
					// The list reference is replaced rather than filled, so a list obtained
					// earlier from getListUserSubscription keeps its old contents.
					_listUserSubscriptionInfo = result.getData();
					if (listener != null)
						listener.responseUserSubscription(_listUserSubscriptionInfo);
				}
			}
		});
		request.start(context);

	}

}
