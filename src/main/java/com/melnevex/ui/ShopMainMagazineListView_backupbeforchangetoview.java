/*
 * Shows the magazine list as an activity that uses an ObListView as its whole content. onCreate
 * starts a network load only while the static _isloaded flag is false, then sorts and shows
 * whatever _listInfo holds. _loadPending tracks an unfinished load. Detaching while a load is
 * pending, or pressing back, clears _isloaded so that the next creation loads again. Update
 * callbacks replace the list, and row buttons open the price dialog or the detail page through
 * ShopMainView._shopGroup. Helpers can fetch one magazine's subscriptions or last issue from its
 * domain when the cached snapshot is empty, and redraw the list once that succeeds.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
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
import com.melnevex.service.ShopBackIssueDomain;
import com.melnevex.service.ShopIssueDomain;
import com.melnevex.service.SubscriptionDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.service.UserSubscriptionDomain;
import com.melnevex.ui.custom.ObListView;
import com.melnevex.ui.custom.ShopMagazineGridItem;
import com.melnevex.ui.custom.ShopMagazineListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopMainMagazineListView_backupbeforchangetoview extends Activity implements ButtonEventListener,
        ObDomainUpdateRequestListener<List<MagazineInfo>>, ViewRequestListener<ShopMagazineListItem, MagazineInfo>
{
    private ProgressDialog                                 _loadingdialog;
    private ObListView<ShopMagazineListItem, MagazineInfo> _shopListView;
    /**
     * Static, so it survives across activity instances. onCreate sets it true; onBackPressed
     * clears it, and so does a detach while a load is still pending.
     */
    private static boolean                                 _isloaded       = false;
    /**
     * True from the start of a network load in onCreate until requestDidFinishedWithResult
     * arrives.
     */
    private boolean                                        _loadPending    = false;
    private ShopIssueDomain                                _shopIssueDomain;
    private String                                         _categoryCode   = "_TopSellers";
    private MagazineInfo                                   _detailpageData;
    private final ImageLoader                              _mImageLoader   = new ImageLoader();
    private ObUserContext                                  _userContext    = ObClientRootContext.getServiceRoot().getUserContext();
    private Handler                                        _handler        = new Handler();
    /**
     * Static, so a new instance can show the list left by an earlier one even when it skips
     * loading.
     */
    private static List<MagazineInfo>                      _listInfo       = new ArrayList<MagazineInfo>();
    ShopComparetor                                         _comparetor     = new ShopComparetor();
    private List<UserSubscriptionInfo>                     _listUserSubscripitonInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _shopListView = new ObListView<ShopMagazineListItem, MagazineInfo>(ShopMainMagazineListView_backupbeforchangetoview.this);
        _shopListView.setDivider(null);
        setContentView(_shopListView);

        _shopListView.setOnViewRequestListener(this);
        // Only the first creation, or one after a reset, loads. loadShopList swaps _listInfo for
        // the domain snapshot before the sort below uses it.
        if (!_isloaded)
        {
            ShopMainView._shopGroup.showLoading();
            loadShopList(false);
            _loadPending = true;
        }

        // The mode is set just before the sort. The sort runs on every creation, on either the
        // fresh snapshot or the static list kept from before.
        _comparetor.setMode(ShopComparetor.MODE_SORTINDEX);
        Collections.sort(_listInfo, _comparetor);
        _shopListView.setListInfo(_listInfo);
        // Set true even while the request is still running. _loadPending lets onDetachedFromWindow
        // undo this if the load never finishes.
        _isloaded = true;
    }

    @Override
    public void onDetachedFromWindow()
    {
        // If the view detaches before the load finishes, the flag is cleared so the next onCreate
        // starts the load again.
        if (_loadPending)
        {
            _isloaded = false;
        }
        stopAllService();
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow()
    {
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

    @Override
    public void onBackPressed()
    {
        // Leaving with back forces a full reload the next time this activity is created.
        _isloaded = false;
        super.onBackPressed();
    }

    @SuppressWarnings("unused")
    private void getAllDetail()
    {
        int count = _listInfo.size();
        for (int i = 0; i < count; i++)
        {
            MagazineInfo info = _listInfo.get(i);
            initBackIssueList(info);
            initSubscription(info);
            initUserSubscription();
        }
    }

    /**
     * Puts the cached subscriptions in place at once so findUserSubscription has data during the
     * request. Success replaces them; failure keeps the snapshot.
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
        requestUserSubscription.start(getApplicationContext());
    }

    /**
     * A request is sent only when the magazine's cached subscription list is empty. On success the
     * list view is redrawn; the returned data is not stored here, so rows must read it from
     * elsewhere.
     */
    private void initSubscription(MagazineInfo info)
    {
        SubscriptionDomain subscriptionDomain = _userContext.getSubscriptionDomain(info.getMagazineCode());
        ObDomainSnapshot<List<SubscriptionInfo>> snapShot = subscriptionDomain.takeSnapShot();
        List<SubscriptionInfo> listSubscriptionInfo = snapShot.getInfolist();
        if (listSubscriptionInfo.size() == 0)
        {
            ObDomainRequestContext<List<SubscriptionInfo>> requestSubscription = subscriptionDomain.newUpdatingRequest(snapShot);
            requestSubscription.setListener(new ObRequestListener<List<SubscriptionInfo>>()
            {
                @Override
                public void requestDidStart()
                {

                }

                @Override
                public void requestDidFinishedWithResult(ObRequestResult<List<SubscriptionInfo>> result)
                {
                    if (result.isSuccess())
                    {
                        _shopListView.notificateData();
                    }
                }

            });
            requestSubscription.start(getApplicationContext());
        }
    }

    public void testAccess()
    {
        Toast.makeText(getApplicationContext(), "I'm ShopListview", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same pattern for the magazine's last issue: a request only when the cached back-issue list
     * is empty, then a redraw on success. Only the finish callback acts; the progress and item
     * callbacks do nothing.
     */
    private void initBackIssueList(MagazineInfo info)
    {
        ShopBackIssueDomain backIssueDomain = _userContext.getBackIssueDomain(info.getMagazineCode());
        ObDomainSnapshot<List<MagazineIssueInfo>> backIssuesnapShot = backIssueDomain.takeSnapShot();
        List<MagazineIssueInfo> backIssueList = backIssuesnapShot.getInfolist();
        if (backIssueList.size() == 0)
        {
            ObDomainRequestContext<List<MagazineIssueInfo>> requestLastIssue = backIssueDomain.requestLastIssue(backIssuesnapShot);
            requestLastIssue.setUpdateListener(new ObDomainUpdateRequestListener<List<MagazineIssueInfo>>()
            {

                @Override
                public void updateProgressValue(int successPercent)
                {
                }

                @Override
                public void requestDidStart()
                {
                }

                @Override
                public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result)
                {
                    if (result.isSuccess())
                    {
                        _shopListView.notificateData();
                    }
                }

                @Override
                public void requestitemDidUpdate(List<MagazineIssueInfo> listInfo, UpdateKind.Action action)
                {

                }
            });
            requestLastIssue.start(getApplicationContext());
        }
    }

    /**
     * Loads the snapshot into _listInfo and closes the loading indicator if it has items. It does
     * not sort or show the list; onCreate does that after this returns.
     */
    private void loadShopList(boolean isCacheOnly)
    {
        _shopIssueDomain = ObClientRootContext.getServiceRoot().getUserContext().getShopDomain(_categoryCode);
        ObDomainSnapshot<List<MagazineInfo>> snapShot = _shopIssueDomain.takeSnapShot();
        _listInfo = snapShot.getInfolist();
        if (_listInfo.size() > 0)
        {
            ShopMainView._shopGroup.closeLoading();
        }
        initUserSubscription();

        // The only call, from onCreate, passes false, so an updating request always starts there,
        // with this activity as its listener.
        if (!isCacheOnly)
        {
            ObDomainRequestContext<List<MagazineInfo>> domainRequest = _shopIssueDomain.newUpdatingRequest(snapShot);
            domainRequest.setUpdateListener(this);
            domainRequest.start(getApplicationContext());
        }
    }

    /**
     * Returns the first user subscription whose magazine code equals magazineCode. It returns null
     * when the list is null or nothing matches. magazineCode must be non-null.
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
        // The buy button opens the price dialog with the latest issue, the subscription info, the
        // matching user subscription (possibly null) and 0. Any other button stores the magazine
        // and opens its detail page.
        if (v.getId() == R.id.btnBuy)
        {
            List<SubscriptionInfo> infolist = _userContext.getSubscriptionDomain(info.getMagazineCode()).takeSnapShot().getInfolist();
            ShopMainView._shopGroup.showPriceDialog(info.getLastedMagazineIssueInfo(), info.getSubscriptionInfo(),
                    findUserSubscription(info.getMagazineCode()), 0);
        }
        else
        {
            _detailpageData = info;
            ShopMainView._shopGroup.showShopDetail(_detailpageData);
        }
    }

    /**
     * Expects a ShopMagazineGridItem and starts ShopMagazineDetailMainView with the magazine under
     * the "info" extra. For putExtra to compile, MagazineInfo must be Serializable or Parcelable.
     */
    public void gotButtonClick_backup(View v, View item)
    {

        _detailpageData = ((ShopMagazineGridItem) item).getInfo();

        Intent intent = new Intent(getApplicationContext(), ShopMagazineDetailMainView.class);
        intent.putExtra("info", _detailpageData);
        startActivity(intent);
    }

    @Override
    public void requestDidStart()
    {

    }

    @Override
    public void requestDidFinishedWithResult(ObRequestResult<List<MagazineInfo>> result)
    {
        // Runs on every finish: it closes loading, ends the pending state so a later detach keeps
        // _isloaded, and shows the result message.
        ShopMainView._shopGroup.closeLoading();
        _loadPending = false;
        if (result.isSuccess())
        {
            Toast.makeText(getBaseContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(getBaseContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void requestitemDidUpdate(List<MagazineInfo> listInfo, UpdateKind.Action action)
    {
        // Only UpDateResult replaces the stored list, and the incoming list is sorted before it is
        // stored and shown.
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
        // Rows receive a 1-based number: position 0 is shown with 1, position 4 with 5.
        view.setInfo(info, _mImageLoader, position + 1);
        return view;
    }

    public void release()
    {

    }

    @Override
    public void updateProgressValue(int successPercent)
    {
    }

    @Override
    public ShopMagazineListItem create()
    {
        // Rows are built with the application context and report their button clicks back to this
        // activity.
        ShopMagazineListItem viewItem = new ShopMagazineListItem(getApplicationContext());
        viewItem.setButtonEventListener(this);
        return viewItem;
    }

}
