/*
 * Builds a shop search screen with a query box and two toggles that choose between searching
 * magazines and searching books. The chosen toggle is the disabled one: the search button reads
 * that state to send a magazine or a book search request, and the matching grid is the one view
 * held in the body layout. Each request's listener closes the shared loading indicator, stores the
 * result list and tells the grid how many items it has. Each grid gets its item views from a view
 * request listener, and taps on an item go through ShopMainView._shopGroup to open a price dialog,
 * a detail page or a book preview.
 */
package com.melnevex.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.ui.ObPreviewInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObClientServiceSession;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ObRequestSearchBook;
import com.melnevex.service.ObRequestSearchMagazine;
import com.melnevex.ui.custom.ObGridView;
import com.melnevex.ui.custom.ObTextView;
import com.melnevex.ui.custom.ObTextViewWithBorder;
import com.melnevex.ui.custom.ShopBookListItem;
import com.melnevex.ui.custom.ShopMagazineListItem;
import com.melnevex.ui.custom.WidgetShopCenter;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchMainView_tb extends LinearLayout {

	private Context _context;

	private ObTextView _txtMagazine;
	private ObTextViewWithBorder _txtBook;
	private LinearLayout _layoutBody;
	private EditText _etxtSearch;
	private Button _btnClearText;
	private ImageButton _imgSearch;
	private ImageView _imgCurrentIcon;

	/**
	 * Latest search results; each successful request replaces the whole list rather than adding to
	 * it.
	 */
	private List<MagazineInfo> _listMagazineSearch = new ArrayList<MagazineInfo>();
	private List<MagazineIssueInfo> _listBookSearch = new ArrayList<MagazineIssueInfo>();

	/**
	 * Both grids are built up front, but only one is a child of _layoutBody at a time, and the
	 * toggle handlers swap them.
	 */
	private ObGridView<ShopMagazineListItem, MagazineInfo> _gridViewMagazine;
	private ObGridView<ShopBookListItem, MagazineIssueInfo> _gridViewBook;

	private ImageLoader mImageLoader = new ImageLoader();

	public ShopSearchMainView_tb(final Context context) {
		super(context);
		_context = context;

		LayoutInflater root = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root.inflate(R.layout.searchingmainview, this, true);
		// Leaves bottom padding of WidgetShopCenter.WIDGET_HEIGHT under the inflated content.
		setPadding(0, 0, 0, WidgetShopCenter.WIDGET_HEIGHT);
		initComponent();
	}

	/**
	 * Marks layoutA as the selected toggle (disabled, black, medium font) and layoutB as the one
	 * that can be tapped (enabled, grey, thin font); the search button relies on this enabled
	 * state to pick what to search.
	 */
	private void switchEnabled(TextView layoutA, TextView layoutB) {
		layoutA.setEnabled(false);
		layoutA.setTextColor(Color.BLACK);
		layoutA.setTypeface(ObTextView.GetFontMedium(_context));
		layoutB.setEnabled(true);
		layoutB.setTextColor(_context.getResources().getColor(R.color.TxtGayColor));
		layoutB.setTypeface(ObTextView.getFontThin(_context));
	}

	private void initComponent() {

		_gridViewMagazine = new ObGridView<ShopMagazineListItem, MagazineInfo>(_context);
		_gridViewMagazine.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		_gridViewMagazine.setOnViewRequestListener(_requestViewMagazineListener);
		// Sizes the grid only if a result list is already held; an empty list leaves the grid
		// unsized.
		if (_listMagazineSearch.size() > 0) {
			_gridViewMagazine.setSize(_listMagazineSearch.size());
		}

		_gridViewBook = new ObGridView<ShopBookListItem, MagazineIssueInfo>(_context);
		_gridViewBook.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		_gridViewBook.setOnViewRequestListener(_requestViewBookListener);
		if (_listBookSearch.size() > 0) {
			_gridViewBook.setSize(_listBookSearch.size());
		}

		_txtMagazine = (ObTextView) findViewById(R.id.txtToggle1);
		_txtMagazine.setText("Magazines");
		_txtMagazine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This handler runs only while Books is selected, because a disabled view gets no
				// clicks. That keeps addView from getting a grid that already has a parent, which
				// Android rejects with an exception.
				_imgCurrentIcon.setImageResource(R.drawable.ic_shopmagazine);
				switchEnabled(_txtMagazine, _txtBook);
				_layoutBody.removeView(_gridViewBook);
				_layoutBody.addView(_gridViewMagazine);
			}
		});
		_txtBook = (ObTextViewWithBorder) findViewById(R.id.txtToggle2);
		_txtBook.setText("Books");
		_txtBook.setBorder(ObTextViewWithBorder.Border.Left);
		_txtBook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the Magazines handler: it swaps in the book grid and book icon, and
				// runs only while Magazines is selected.
				_imgCurrentIcon.setImageResource(R.drawable.ic_shopbook);
				switchEnabled(_txtBook, _txtMagazine);
				_layoutBody.removeView(_gridViewMagazine);
				_layoutBody.addView(_gridViewBook);
			}
		});

		_imgCurrentIcon = (ImageView) findViewById(R.id.imSearchIcon);

		_imgSearch = (ImageButton) findViewById(R.id.imbSearch);
		_imgSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// the selected toggle is the disabled one
				if (!_txtMagazine.isEnabled()) {
					// The loading indicator shown here is closed in each request listener, on
					// success and on failure.
					ShopMainView._shopGroup.showLoading();
					searchMagazine();
				} else {
					ShopMainView._shopGroup.showLoading();
					searchBook();
				}
			}
		});

		_etxtSearch = (EditText) findViewById(R.id.etxtSearch);
		_btnClearText = (Button) findViewById(R.id.btnClearText);
		_btnClearText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_etxtSearch.setText("");
			}
		});
		// Needs both toggles looked up first. It makes Magazines the starting selection to match
		// the magazine grid added just below.
		switchEnabled(_txtMagazine, _txtBook);
		_layoutBody = (LinearLayout) findViewById(R.id.layoutBody);
		// The body starts with the magazine grid, matching the toggle state set above.
		_layoutBody.addView(_gridViewMagazine);
	}

	/**
	 * Clears the old book results, sends the current query text as a book search, and lets the
	 * listener fill the grid once the request ends.
	 */
	private void searchBook() {
		_gridViewBook.clear();

		ObClientServiceSession session = ObClientRootContext.getServiceRoot().getSession();
		ObRequestContext<List<MagazineIssueInfo>> request = new ObRequestSearchBook(session, _etxtSearch.getText()
				.toString());
		request.setListener(new ObRequestListener<List<MagazineIssueInfo>>() {

			// On success the stored list is replaced and the grid told its new count. For example,
			// 7 results call setSize(7). On failure the old list stays, the grid stays cleared and
			// the message is shown as a toast.
			public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result) {
				ShopMainView._shopGroup.closeLoading();
				if (result.isSuccess()) {
					_listBookSearch = result.getData();
					_gridViewBook.setSize(_listBookSearch.size());
				} else {
					Toast.makeText(_context, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			public void requestDidStart() {
			}
		});
		request.start(_context);

	}

	/**
	 * Magazine version of searchBook: it clears the grid, searches with the current text and fills
	 * the grid from the listener.
	 */
	private void searchMagazine() {
		_gridViewMagazine.clear();
		// Search Magazine
		ObClientServiceSession session = ObClientRootContext.getServiceRoot().getSession();
		ObRequestContext<List<MagazineInfo>> request = new ObRequestSearchMagazine(session, _etxtSearch.getText()
				.toString()
		);
		request.setListener(new ObRequestListener<List<MagazineInfo>>() {

			public void requestDidFinishedWithResult(ObRequestResult<List<MagazineInfo>> result) {
				ShopMainView._shopGroup.closeLoading();
				if (result.isSuccess()) {
					// A failed search leaves the previous list in place, but the grid was already
					// cleared above.
					_listMagazineSearch = result.getData();
					_gridViewMagazine.setSize(_listMagazineSearch.size());
				} else {
					Toast.makeText(_context, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			public void requestDidStart() {
			}
		});
		request.start(_context);

	}


	// +------------------------------------------------------------------------------------------------+
	// | Magazine List Gen
	// +------------------------------------------------------------------------------------------------+
	private ViewRequestListener<ShopMagazineListItem, MagazineInfo> _requestViewMagazineListener = new ViewRequestListener<ShopMagazineListItem, MagazineInfo>() {
		// Binds a recycled or new item to its MagazineInfo; the grid supplies the info and the
		// position.
		@Override
		public ShopMagazineListItem requestView(ShopMagazineListItem view, MagazineInfo info, int position) {
			// set info to view item here
			view.setInfo(info, mImageLoader, position);
			return view;
		}

		// Each new item gets the shared magazine button listener, so all item taps go to
		// _eventViewMagazine.
		@Override
		public ShopMagazineListItem create() {
			ShopMagazineListItem view = new ShopMagazineListItem(_context);
			view.setButtonEventListener(_eventViewMagazine);
			return view;
		}
	};

	private ButtonEventListener _eventViewMagazine = new ButtonEventListener() {
		@Override
		public void gotButtonClick(View v, View item) {
			ShopMagazineListItem shopItem = (ShopMagazineListItem) item;

			MagazineInfo info = shopItem.getInfo();

			// Buy opens the price dialog with the latest issue, the subscription info and the
			// user's current subscription for this magazine's code. Any other button on the item
			// opens the magazine detail page.
			if (v.getId() == R.id.btnBuy) {
				ShopMainView._shopGroup.showPriceDialog(info.getLastedMagazineIssueInfo(), info.getSubscriptionInfo(),
						ObClientRootContext.getServiceRoot().getUserContext()
								.getUserSubscription(info.getMagazineCode()), 0);
			} else {
				ShopMainView._shopGroup.showShopDetail(info);
			}
		}
	};

	// +------------------------------------------------------------------------------------------------+
	// | Book List Gen
	// +------------------------------------------------------------------------------------------------+
	private ViewRequestListener<ShopBookListItem, MagazineIssueInfo> _requestViewBookListener = new ViewRequestListener<ShopBookListItem, MagazineIssueInfo>() {
		@Override
		public ShopBookListItem requestView(ShopBookListItem view, MagazineIssueInfo info, int position) {
			// set info to view item here
			view.setInfo(info, mImageLoader, position, false);
			return view;
		}

		@Override
		public ShopBookListItem create() {
			ShopBookListItem view = new ShopBookListItem(_context);
			view.setButtonEventListener(_eventViewBook);
			return view;
		}
	};

	private ButtonEventListener _eventViewBook = new ButtonEventListener() {
		@Override
		public void gotButtonClick(View v, View item) {
			final int id = v.getId();
			final MagazineIssueInfo info = ((ShopBookListItem) item).getInfo();
			if (id == R.id.btnBuy) {
				// A free book goes straight to getFree only when a user is logged in. Otherwise,
				// or when it has a price, the price dialog opens with no magazine subscription
				// data.
				if (info.getPrices().isFree() && ObClientRootContext.getServiceRoot().getUserContext().isLogin()) {
					ShopMainView._shopGroup.getFree(info, 1);
				} else {
					// Preview or the cover image opens a preview only for books not yet purchased;
					// taps on a purchased book's preview do nothing.
					ShopMainView._shopGroup.showPriceDialog(info, null, null, 1);
				}
			} else if ((id == R.id.btnPreview || id == R.id.img) && !info.isPurchased()) {
				// preview
				ShopMainView._shopGroup.showPreviewBook(new ObPreviewInfo(null, info, null, 1));
			}
		}

	};
}
