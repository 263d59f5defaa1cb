/*
 * Shows a magazine's shop page: it reads the MagazineInfo passed in the intent, picks a portrait
 * or landscape layout, shows the cover and name, and collects purchase options for a Buy popup.
 * Once the views are bound, lastedInfo reads the cached back-issue snapshot to take the newest
 * issue's cover and per-method prices, then asks the server for the latest issue.
 * loadSubscriptionInfo does the same for the user's subscription offers. Buy starts disabled and
 * is enabled once subscription data exists, either from the cache or when the server request
 * finishes. Pressing Buy opens a popup that lists single-issue price items first and freshly built
 * subscription items after them.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.R;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.PageInfo;
import com.melnevex.data.PriceInfo;
import com.melnevex.data.PricesList;
import com.melnevex.data.SubscriptionInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.PreviewDomain;
import com.melnevex.service.ShopBackIssueDomain;
import com.melnevex.service.SubscriptionDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.ObMagazineImageView;
import com.melnevex.ui.custom.PreviewMagazineIssueDialog;
import com.melnevex.ui.dialog.BuyPopupWindow;
import com.melnevex.ui.dialog.RadioPriceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop detail screen of a magazine.
 *
 */
public class ShopBookDetailMainView extends Activity {
    private MagazineInfo _info; // from the intent extra "info"
    private Bitmap _bm; // cached cover image

    private ObMagazineImageView _imgCover;
    private TextView _txtPrice, _txtSubscription;

    /**
     * Both buttons start disabled in initComponent. Buy is enabled only by refreshBuyButton.
     */
    private Button _btnBuy, _btnPreview;
    private PreviewMagazineIssueDialog _previewDialog;

    /**
     * Stays null until a non-empty snapshot or a server result supplies it. refreshBuyButton is
     * only reached once this is non-null, so the Buy handler can iterate it.
     */
    private List<SubscriptionInfo> _subscriptionInfo;

    private ObRequestContext<List<PriceInfo>> _requestPrice;
    /**
     * Filled from the preview snapshot and replaced when a preview request succeeds. Preview is
     * enabled only while this list is non-empty.
     */
    private List<PageInfo> _previewPageList;

    private ScrollView _scroller;

    /**
     * Filled by setupPrices from the cached latest issue and never cleared. The same view objects
     * are handed to every Buy popup, which is why the popup's dismiss handler detaches them.
     */
    private List<RadioPriceItem> _issuePriceItemList = new ArrayList<RadioPriceItem>(); // use
                                                                                        // for
                                                                                        // collect
                                                                                        // data

    private boolean _isSubscriptionReady;

    /**
     * Set by checkOrientation before setLayout chooses a layout, so it must be computed first.
     */
    private boolean _orient_land = false;

    /**
     * The newest issue, first taken from the cached snapshot and then replaced by the first item
     * of a successful server result.
     */
    private MagazineIssueInfo _instantIssueInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The layout must be set before findViewById can bind views. _imgCover
        // must be bound before setInfo draws the cover. _info must be set before detectPrice reads
        // its magazine code.
        super.onCreate(savedInstanceState);

        this.setLayout();
        this.initComponent();

        MagazineInfo info = getIntent().getParcelableExtra("info");
        setInfo(info);

        detectPrice();

    }

    private void initComponent() {

        _btnBuy = (Button) findViewById(R.id.btnBuy);
        _btnBuy.setOnClickListener(_btnBuyListener);
        _btnBuy.setEnabled(false);

        _btnPreview = (Button) findViewById(R.id.btnPreview);
        _btnPreview.setEnabled(false);
        _btnPreview.setOnClickListener(_previewListener);

        _txtPrice = (TextView) findViewById(R.id.txtPrice);
        _scroller = (ScrollView) findViewById(R.id.scroller);
        _imgCover = (ObMagazineImageView) findViewById(R.id.imageshopdetail);

    }

    private void setLayout() {
        // The landscape check must run before a layout is picked, because both layouts are
        // inflated from the same flag.
        checkOrientation();

        if (_orient_land) {

            setContentView(R.layout.shopmagazinedetail_land);

        } else {
            setContentView(R.layout.shopmagazinedetail);

        }

    }

    private void checkOrientation() {
        Display display = getWindowManager().getDefaultDisplay();

        // Only a strictly wider display counts as landscape. For example, 1280x800 gives true,
        // while 800x1280 and a square 800x800 give false.
        _orient_land = display.getWidth() > display.getHeight();
    }

    private void postPrice() {
    }

    private void makeSubScriptionPriceItem(List<RadioPriceItem> listItem) {
        // Each subscription adds one radio item per price the PricesList returns by method. A
        // subscription with no prices adds nothing. For an issue amount of 12, the label reads
        // "<method>: 12 issue <price text>".
        int count = _subscriptionInfo.size();
        for (int i = 0; i < count; i++) {
            SubscriptionInfo subScriptionInfo = _subscriptionInfo.get(i);

            List<PriceInfo> currentMethodPrice = subScriptionInfo.getPrices().getAllPriceByMethod();
            if (currentMethodPrice.size() > 0) {

                for (int j = 0; j < currentMethodPrice.size(); j++) {
                    PriceInfo priceInfo = currentMethodPrice.get(j);
                    String txt = String.valueOf(priceInfo.getMethod()) + ": " + subScriptionInfo.getIssueAmount() + " issue "
                            + priceInfo.getPriceText();
                    RadioPriceItem item = new RadioPriceItem(this, priceInfo, txt, "sample");
                    listItem.add(item);
                }
            }
        }
    }

    private void detectPrice() {
        // Loads the latest issue first so its cover and issue prices are in place, then the
        // subscription data that enables Buy.
        lastedInfo();

        // LOAD USER'S SUBSCRIPTION
        loadSubscriptionInfo();
    }

    private View.OnClickListener _previewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hands control to the shop group's preview page with a null argument. The page list
            // held here is not passed along.
            ShopMainView._shopGroup.showPreviewPage(null);
        }
    };

    private void loadPreviewPage(MagazineIssueInfo onShowIssueInfo) {
        // With no latest issue known there is nothing to preview, so it returns with the button
        // state unchanged.
        if (_instantIssueInfo == null) {
            return;
        }

        PreviewDomain previewDomain = null;

        ObDomainSnapshot<List<PageInfo>> snapshot = previewDomain.takeSnapShot();
        _previewPageList = snapshot.getInfolist();
        _btnPreview.setEnabled(_previewPageList.size() > 0);

        ObDomainRequestContext<List<PageInfo>> requestPreviewPageInfo = previewDomain
                .newUpdatingRequest(snapshot);
        requestPreviewPageInfo.setUpdateListener(new ObDomainUpdateRequestListener<List<PageInfo>>() {

            @Override
            public void requestitemDidUpdate(List<PageInfo> listInfo, UpdateKind.Action action) {

            }

            @Override
            public void updateProgressValue(int successPercent) {

            }

            @Override
            public void requestDidStart() {

            }

            @Override
            public void requestDidFinishedWithResult(ObRequestResult<List<PageInfo>> result) {
                // On failure, the previous page list and button state are kept.
                if (result.isSuccess()) {
                    boolean hasPages = result.getData().size() > 0;
                    _btnPreview.setEnabled(hasPages);
                    _previewPageList = result.getData();
                }
            }
        });
        requestPreviewPageInfo.start(getApplicationContext());

    }

    private void loadSubscriptionInfo() {
        SubscriptionDomain subscriptionDomain = ObClientRootContext.getServiceRoot()
                .getUserContext().getSubscriptionDomain(_info.getMagazineCode());
        ObDomainSnapshot<List<SubscriptionInfo>> snapshot = subscriptionDomain.takeSnapShot();

        // Cached offers are used at once so Buy is usable before the network answers. An empty
        // snapshot leaves the list null until the request returns.
        if (snapshot.getInfolist().size() > 0) {
            _isSubscriptionReady = true;
            _subscriptionInfo = snapshot.getInfolist();
            refreshBuyButton(); // enable button

        }

        // make a simple requester
        ObRequestContext<List<SubscriptionInfo>> requester = subscriptionDomain
                .newUpdatingRequest(snapshot);

        requester.setListener(new ObRequestListener<List<SubscriptionInfo>>() {

            @Override
            public void requestDidFinishedWithResult(ObRequestResult<List<SubscriptionInfo>> result) {
                // On failure the cached list is kept, and Buy is enabled once the request
                // finishes with subscription data available.
                if (result.isSuccess()) {
                    // A failed request keeps whatever list the snapshot provided.
                    _subscriptionInfo = result.getData();

                }
                // If the snapshot was empty and the request failed, the list is still null and Buy
                // stays disabled.
                if (_subscriptionInfo != null) {
                    refreshBuyButton();
                }
            }

            @Override
            public void requestDidStart() {

            }
        });
        requester.start(getApplicationContext());
    }

    private void lastedInfo() {
        // get last issue information
        ShopBackIssueDomain shopDomain = ObClientRootContext.getServiceRoot().getUserContext()
                .getBackIssueDomain(_info.getMagazineCode());

        ObDomainSnapshot<List<MagazineIssueInfo>> snapshot = shopDomain.takeSnapShot();
        List<MagazineIssueInfo> backIssueListInfo = snapshot.getInfolist();

        // Index 0 of the cached back-issue list is taken as the newest issue. With an empty list,
        // no cover or issue price is set here.
        if (backIssueListInfo.size() > 0) {
            MagazineIssueInfo lastInfo = backIssueListInfo.get(0);
            _instantIssueInfo = lastInfo;

            // Replaces the magazine cover drawn by setInfo with the newest issue's cover.
            _bm = loadImage(lastInfo.getCoverPath());
            _imgCover.setImageBitmap(_bm);
            setupPrices(_instantIssueInfo);

        }

        ObDomainRequestContext<List<MagazineIssueInfo>> requestLastIssue = shopDomain
                .requestLastIssue(shopDomain.takeSnapShot());

        requestLastIssue.setListener(new ObRequestListener<List<MagazineIssueInfo>>() {

            @Override
            public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result) {
                // A successful answer only swaps _instantIssueInfo. The cover and the issue price
                // items already built from the cache are not rebuilt.
                if (result.isSuccess()) {
                    if (result.getData().size() > 0) {
                        MagazineIssueInfo lastedInfoFromServer = result.getData().get(0);
                        _instantIssueInfo = lastedInfoFromServer;
                    }
                } else {
                    // On failure, the server's message is shown as a short toast and the cached
                    // state is kept.
                    Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void requestDidStart() {

            }
        });
        requestLastIssue.start(getApplicationContext());
    }

    private void setupPrices(MagazineIssueInfo lastInfo) {
        PricesList priceList = lastInfo.getPrices();

        // A null price list, or one with no prices by method, adds no issue items. Each price
        // becomes a label of the form "<method>: IssueName <price text>".
        if (priceList != null) {
            List<PriceInfo> currentMethodPrice = priceList.getAllPriceByMethod();

            if (currentMethodPrice.size() > 0) {

                for (int i = 0; i < currentMethodPrice.size(); i++) {
                    PriceInfo priceInfo = currentMethodPrice.get(i);
                    String txt = String.valueOf(priceInfo.getMethod()) + ":" + " IssueName "
                            + priceInfo.getPriceText();
                    RadioPriceItem issuePriceItem = new RadioPriceItem(this, priceInfo, txt, "");
                    // Items are appended without clearing first, so each call adds to the list
                    // kept for the Buy popup.
                    _issuePriceItemList.add(issuePriceItem); // collect data
                }

            }
        }

        postPrice();
    }

    private void loadUserSubScription() {

    }

    private void refreshBuyButton() {
        _btnBuy.setEnabled(true);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only PREVIEW_DIALOG yields a dialog. WayPay_DIALOG and any unknown id return null.
        switch (id) {
            case WayPay_DIALOG:
                break;
            case PREVIEW_DIALOG: {
                dialog = new PreviewMagazineIssueDialog(this, null);
                break;
            }
            default:
                dialog = null;
        }
        return dialog;
    }

    private static final int WayPay_DIALOG = 2;
    private static final int PREVIEW_DIALOG = 3;

    private View.OnClickListener _btnBuyListener = new View.OnClickListener() {
        public void onClick(View v) {

            // The popup is anchored to the price text view.
            BuyPopupWindow popup = new BuyPopupWindow(_txtPrice);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                // An Android view can have only one parent. The issue items are reused by every
                // popup, so they are detached here to let the next popup add them again.
                // Subscription items are rebuilt on each click and are not tracked.
                public void onDismiss() {
                    // Remove all views that had been added.
                    int count = _issuePriceItemList.size();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            RadioPriceItem item = _issuePriceItemList.get(i);
                            ViewGroup v = (ViewGroup) item.getParent();
                            v.removeView(item);
                        }
                    }

                }
            });

            // issue prices first, then subscription prices
            List<RadioPriceItem> listItem = new ArrayList<RadioPriceItem>();
            // Issue prices are copied first so they appear above the subscription prices that
            // makeSubScriptionPriceItem appends.
            if (_issuePriceItemList.size() > 0) {
                for (int i = 0; i < _issuePriceItemList.size(); i++) {
                    listItem.add(_issuePriceItemList.get(i));
                }
            }
            makeSubScriptionPriceItem(listItem);
            popup.setListItem(listItem);
            popup.setOkListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The clicked view is taken as the chosen price item before the popup
                            // closes.
                            RadioPriceItem vprice = (RadioPriceItem) v;
                            vprice.getInfo();
                            popup.dismiss();
                        }
                    });
            popup.show();
        }
    };

    public void setInfo(MagazineInfo info) {

        _info = info;
        TextView txtMagazineName = (TextView) findViewById(R.id.txtname);
        TextView view = (TextView) findViewById(R.id.txtDescription);

        // Shows the magazine's own cover until lastedInfo finds a newer issue cover. Name and
        // cover come straight from the intent's MagazineInfo.
        _bm = loadImage(info.getCoverPath());
        _imgCover.setImageBitmap(_bm);
        postPrice();

        txtMagazineName.setText(info.getMagazineName());

    }

    public void onClickViewBackIssue(View target) {
        Intent page = new Intent(this, BackIssuesMainView.class);
        // Forwards the same MagazineInfo under the same "info" key that onCreate reads.
        page.putExtra("info", _info);
        startActivity(page);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflate = getMenuInflater();
        // Fills the options menu from the menushop resource, then defers to the base class for its
        // return value.
        inflate.inflate(R.layout.menushop, menu);
        return super.onCreateOptionsMenu(menu);

    }

    private Bitmap loadImage(String path) {
        Bitmap bitmap = null;
        // A missing path falls back to the app icon. BitmapFactory.decodeFile returns null when
        // the file cannot be decoded, so the cover view may receive null.
        if (path == null) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }
        return bitmap;
    }

    @SuppressWarnings("unused")
    private void refreshSubscription() {

    }
}
