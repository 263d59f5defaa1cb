/*
 * Shows a ranked list of books for one category, with Top Paid and Top Free toggles that set the
 * category keyword and ask the shop group to show the chart again. Loading reads a snapshot from
 * the shop book domain for the category code and keyword, sorts it by sort index and shows it at
 * once. It then starts an update request unless it may use the cache and the cache has items. The
 * view acts as its own update listener, item view factory and button listener. The category, the
 * shown list and the loaded flag are static, so every instance shares them.
 */
package com.melnevex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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
import com.melnevex.ui.custom.ObTextView;
import com.melnevex.ui.custom.ObTextViewWithBorder;
import com.melnevex.ui.custom.ShopBookListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopTopChartBookMainView extends BaseShopView implements ButtonEventListener,
		ObDomainUpdateRequestListener<List<MagazineIssueInfo>>,
		ViewRequestListener<ShopBookListItem, MagazineIssueInfo> {

	private ObTextView _txtToppaid;
	private ObTextViewWithBorder _txtTopfree;

	private ProgressDialog _loadingdialog;
	/**
	 * Static and public, so the last constructor or load call sets the category for all instances.
	 */
	public static CategoryInfo _categoryInfo;
	private ObListView<ShopBookListItem, MagazineIssueInfo> _shopListView;

	/**
	 * Static and reassigned to the snapshot list or the update list, so it points at whichever
	 * list was shown last.
	 */
	private static List<MagazineIssueInfo> _listInfo = new ArrayList<MagazineIssueInfo>();
	private ListMagazineIssueInfoComparator _comparetor = new ListMagazineIssueInfoComparator();
	/**
	 * Stays false until the first instance is constructed. After that, every new instance reads
	 * the cache, and fetches only when the cache is empty.
	 */
	private static boolean _isloaded = false;
	ImageLoader _mImageLoader = new ImageLoader();

	public ShopTopChartBookMainView(Context context, CategoryInfo categoryInfo) {
		this(context, categoryInfo, null);
	}

	/**
	 * Builds the toggle header, a 1-pixel divider and the list, then loads data for the given
	 * category.
	 */
	public ShopTopChartBookMainView(Context context, CategoryInfo categoryInfo, final OnFliperTopChart fliperlistner) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);

		// +---------------------------------------------------------------------+
		// | Setting Toggle border
		// +---------------------------------------------------------------------+
		LayoutInflater root = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and added below, so the root layout params from the XML are not
		// applied.
		View toggleGroup = root.inflate(R.layout.toggleheaderlist, null, false);
		_txtToppaid = (ObTextView) toggleGroup.findViewById(R.id.txtToggle1);
		_txtToppaid.setText("Top Paid");
		_txtToppaid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changes the keyword on the group's current category object in place and passes
				// it back to the group, which redisplays the chart.
				switchEnabled(_txtToppaid, _txtTopfree);
				CategoryInfo currentCategoryInfo = ShopMainView._shopGroup.getCurrentCategory();
				currentCategoryInfo.setKeyWord("#toppaid");
				ShopMainView._shopGroup.showTopChartBook(currentCategoryInfo, true);
			}
		});

		_txtTopfree = (ObTextViewWithBorder) toggleGroup.findViewById(R.id.txtToggle2);
		_txtTopfree.setText("Top Free");
		_txtTopfree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchEnabled(_txtTopfree, _txtToppaid);
				CategoryInfo currentCategoryInfo = ShopMainView._shopGroup.getCurrentCategory();
				currentCategoryInfo.setKeyWord("#topfree");
				ShopMainView._shopGroup.showTopChartBook(currentCategoryInfo, true);
			}
		});
		_txtTopfree.setBorder(ObTextViewWithBorder.Border.Left);
		View line = new View(context);
		// A 1-pixel-high full-width divider with 5-pixel side margins.
		LinearLayout.LayoutParams paramline = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		paramline.leftMargin = 5;
		paramline.rightMargin = 5;
		line.setBackgroundColor(getResources().getColor(R.color.TxtGayColor));
		line.setLayoutParams(paramline);
		// Top Paid always starts selected, whatever keyword the given category holds.
		switchEnabled(_txtToppaid, _txtTopfree);
		// +---------------------------------------------------------------------+
		// | List..
		// +---------------------------------------------------------------------+
		_shopListView = new ObListView<ShopBookListItem, MagazineIssueInfo>(context);
		_shopListView.setOnViewRequestListener(this);
		_shopListView.setDivider(null);
		// The sort-index mode is set here and set again in load before every reload.
		_comparetor.setMode(ListMagazineIssueInfoComparator.BY_SORTINDEX);
		// +---------------------------------------------------------------------+

		addView(toggleGroup);
		addView(line);
		addView(_shopListView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Must be set before loadShopList, which builds the domain from its code and keyword.
		_categoryInfo = categoryInfo;
		// only the first view created goes to the server, later ones use the cache when it has data
		loadShopList(_isloaded);
		_isloaded = true;
	}

	/**
	 * Empties the shown data, resets the sort mode and reloads for the given category. If isCache
	 * is true, the server is contacted only when the snapshot is empty.
	 */
	public void load(CategoryInfo categoryInfo, boolean isCache) {
		_listInfo.clear();
		_shopListView.clear();
		_comparetor.setMode(ListMagazineIssueInfoComparator.BY_SORTINDEX);
		_categoryInfo = categoryInfo;
		_listInfo.clear();
		loadShopList(isCache);
	}

	private void switchEnabledWithType() {
	}


	private void switchEnabled(TextView layoutA, TextView layoutB) {
		layoutA.setEnabled(false);
		layoutA.setTextColor(Color.BLACK);
		layoutA.setTypeface(ObTextView.font_medium);
		layoutB.setEnabled(true);
		layoutB.setTextColor(getResources().getColor(R.color.TxtGayColor));
		layoutB.setTypeface(ObTextView.font_thin);
	}

	/**
	 * Shows the cached snapshot first if it has items, sorted in place by sort index. The update
	 * request is started with that snapshot. For example, 5 cached items with isCashOnly true are
	 * shown and no request is sent. With false they are shown and then refreshed. With 0 items a
	 * request is always sent.
	 */
	private void loadShopList(boolean isCashOnly) {

		ShopBookDomain domain = ObClientRootContext.getServiceRoot().getUserContext()
				.getShopBookDomain(_categoryInfo.getCategoryCode(), _categoryInfo.getKeyWord(), 0, 24);
		ObDomainSnapshot<List<MagazineIssueInfo>> snapShot = domain.takeSnapShot();
		_listInfo = snapShot.getInfolist();
		if (_listInfo.size() > 0) {
			Collections.sort(_listInfo, _comparetor);
			ShopMainView._shopGroup.closeLoading();
			_shopListView.setListInfo(_listInfo);
		}
		// Every path here closes the loading indicator or leaves it to the update listener, so it
		// is never left open with no request running.
		if (!isCashOnly || _listInfo.isEmpty()) {
			ShopMainView._shopGroup.showLoading();
			ObDomainRequestContext<List<MagazineIssueInfo>> domainRequest = domain.newUpdatingRequest(snapShot);
			domainRequest.setUpdateListener(this);
			domainRequest.start(getContext());
		} else {
			ShopMainView._shopGroup.closeLoading();
		}
	}

	@Override
	protected void stopCoreService() {
	}

	@Override
	protected void startCoreService() {
	}

	/**
	 * Only redraws the list with its current data; nothing is fetched.
	 */
	@Override
	protected void refreshCore() {
		_shopListView.notificateData();
	}

	@Override
	protected void startCoreLocalService() {
	}

	@Override
	protected void refreshUserDataCore() {
	}

	/**
	 * Same buy and preview rules as the search screen's book items: free plus logged in goes to
	 * getFree, otherwise the price dialog opens, and only unpurchased books open a preview.
	 */
	@Override
	public void gotButtonClick(View v, View item) {
		final int id = v.getId();
		final MagazineIssueInfo info = ((ShopBookListItem) item).getInfo();
		if (id == R.id.btnBuy) {
			if (info.getPrices().isFree() && ObClientRootContext.getServiceRoot().getUserContext().isLogin()) {
				ShopMainView._shopGroup.getFree(info, 1);
			} else {
				ShopMainView._shopGroup.showPriceDialog(info, null, null, 1);
			}
		} else if ((id == R.id.btnPreview || id == R.id.img) && !info.isPurchased()) {
			// preview
			openpreviewPage(info);
		}
	}

	private void openpreviewPage(MagazineIssueInfo info) {
		ShopMainView._shopGroup.showPreviewBook(new ObPreviewInfo(null, info, null, 1));
	}

	@Override
	public void requestDidStart() {
	}

	/**
	 * Closes loading and reports failures only. New data arrives through requestitemDidUpdate, not
	 * here.
	 */
	@Override
	public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result) {
		ShopMainView._shopGroup.closeLoading();
		if (!result.isSuccess()) {
			Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only the UpDateResult action is handled. Its list is sorted in place, stored in the shared
	 * field and shown; other actions are ignored.
	 */
	@Override
	public void requestitemDidUpdate(List<MagazineIssueInfo> listInfo, UpdateKind.Action action) {
		if (action == UpdateKind.Action.UpDateResult) {
			Collections.sort(listInfo, _comparetor);
			ShopMainView._shopGroup.closeLoading();
			_listInfo = listInfo;
			_shopListView.setListInfo(_listInfo);
		}
	}

	@Override
	public void updateProgressValue(int successPercent) {
	}

	/**
	 * Passes position + 1, so the first row gets 1 where the grid position is 0.
	 */
	@Override
	public ShopBookListItem requestView(ShopBookListItem view, MagazineIssueInfo info, int position) {
		view.setInfo(info, _mImageLoader, position + 1, true);
		return view;
	}

	/**
	 * Each item reports its button taps to this view's gotButtonClick.
	 */
	@Override
	public ShopBookListItem create() {
		ShopBookListItem viewItem = new ShopBookListItem(getContext());
		viewItem.setButtonEventListener(this);
		return viewItem;
	}
}
