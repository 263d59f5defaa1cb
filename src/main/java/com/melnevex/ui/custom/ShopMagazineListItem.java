/*
 * Renders one magazine row in the shop list. The constructor inflates the row layout, gathers its
 * child views into a ViewHolder, and sends clicks on the buy button, preview button and cover
 * image to one listener. setInfo fills the row from a MagazineInfo: it shows a cached cover or
 * starts an ImageLoader load behind a spinner, sets the name and latest-issue text, and takes
 * pricing from the subscription with the most issues or, if there is none, from the latest single
 * issue. setPrice picks one PriceInfo, and when the list price is nonzero, calculateSavePrice
 * fills the savings labels. Clicks reach the caller only after setButtonEventListener has supplied
 * a listener.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.PriceInfo;
import com.melnevex.data.PricesList;
import com.melnevex.data.SubscriptionInfo;
import com.melnevex.ui.ButtonEventListener;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Widget item for shop view
 */
public class ShopMagazineListItem extends LinearLayout {

  /**
   * Child views are looked up once after inflation and kept here so rebinding needs no further
   * findViewById calls; the holder is also stored as the view's tag.
   */
  private ViewHolder _holder;
  /**
   * The magazine from the last setInfo call, returned by getInfo and read by
   * calculateSaveSubscriptionPrice.
   */
  private MagazineInfo _info;
  /**
   * Groups thousands with no decimal places, so 1234.6 is shown as "1,235".
   */
  private DecimalFormat _priceFormat = new DecimalFormat("#,###,###");
  private ButtonEventListener _listener;

  /**
   * The buy button, preview button and cover image share this listener; the clicked view is passed
   * on so the receiver can tell which of them fired.
   */
  private OnClickListener _clickListener = new OnClickListener() {

    public void onClick(View v)
    {
      // A click that arrives before a listener is set is dropped.
      if (_listener != null)
        sendBackData(v);
    }
  };

  /**
   * Constructor
   */
  public ShopMagazineListItem(Context context) {
    super(context);
    LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Passing true attaches the inflated row to this LinearLayout, so the findViewById calls below
    // search it.
    factory.inflate(R.layout.shoplist_item, this, true);
    if (_holder == null) {
      _holder = new ViewHolder();
      _holder._image = (ObMagazineImageView) findViewById(R.id.img);
      _holder._txtMagazineName = (TextView) findViewById(R.id.txtMagazineName);
      _holder._txtLastIssueName = (TextView) findViewById(R.id.txtLastIssueName);
      _holder._txtPrice = (TextView) findViewById(R.id.txtPrice);
      _holder._txtSavePrice = (TextView) findViewById(R.id.txtSavePrice);
      _holder._groupSubscription = (LinearLayout) findViewById(R.id.groupSubscription);
      _holder._btnBuy = (Button) findViewById(R.id.btnBuy);
      _holder._btnPreview = (Button) findViewById(R.id.btnPreview);
      _holder._loading = (ProgressBar) findViewById(R.id.loading);
      _holder._txtPrintListPrice = (TextView) findViewById(R.id.txtPrintListPrice);
      _holder._txtYouSave = (TextView) findViewById(R.id.txtYouSave);

      _holder._btnBuy.setOnClickListener(_clickListener);
      _holder._btnPreview.setOnClickListener(_clickListener);
      _holder._image.setOnClickListener(_clickListener);
      // Code that only holds the View can reach the holder through its tag.
      setTag(_holder);
    } else {
      _holder = (ViewHolder) getTag();
    }
  }

  /**
   * Send back data to event handling
   * 
   * @param v clicked view
   */
  private void sendBackData(View v)
  {
    // This item is passed along with the view so the receiver can call getInfo for the row that
    // was clicked.
    _listener.gotButtonClick(v, this);
  }

  /**
   * Set Information
   * 
   * @param info {@link MagazineInfo}
   * @param mImageLoader {@link ImageLoader}
   */
  public void setInfo(MagazineInfo info, ImageLoader mImageLoader, int position) {
    // Binds without a position prefix on the magazine name.
    this.setInfo(info, mImageLoader, position, false);
  }

  /**
   * Every field is set on each call because the list reuses item views. info must have a latest
   * issue and a non-null subscription list. With isShowPosition, position 3 and the name "Foo",
   * the title reads "3.Foo".
   */
  public void setInfo(MagazineInfo info, ImageLoader mImageLoader, int position, boolean isShowPosition)
  {
    _info = info;
    MagazineIssueInfo lastInfo = info.getLastedMagazineIssueInfo();
    // set image
    String coverPath = lastInfo.getCoverPath();
    // On a cache hit the cover is shown at once. On a miss, the old bitmap is cleared first so a
    // reused row does not briefly show another magazine's cover.
    Bitmap bm = mImageLoader.getCache(coverPath);
    if (bm != null) {
      // Set Image
      _holder._loading.setVisibility(GONE);
      _holder._image.setImageBitmap(bm);
    } else {
      // Load
      _holder._image.setImageBitmap(null);
      _holder._loading.setVisibility(VISIBLE);
      if (coverPath != null) {
        // The image is requested at the view's layout size. If the path is null, the spinner stays
        // visible and no load is started.
        mImageLoader.load(coverPath, _holder._image, _holder._image.getLayoutParams().width,
            _holder._image.getLayoutParams().height, true);

      }
    }
    // Set Name
    if (isShowPosition)
      _holder._txtMagazineName.setText(position + "." + info.getMagazineName());
    else
      _holder._txtMagazineName.setText(info.getMagazineName());
    _holder._txtLastIssueName.setVisibility(VISIBLE);
    _holder._txtLastIssueName.setText("Latest Issue: " + lastInfo.getIssueName());
    List<SubscriptionInfo> subscriptionInfoList = info.getSubscriptionInfo();
    // The subscription with the most issues sets the price, and its list price is the amount times
    // the real price, so 12 issues at 100 give 1200. Without subscriptions, the latest issue's
    // prices are used with an amount of 1 and its print list price.
    if (subscriptionInfoList.size() > 0) {
      SubscriptionInfo hightAmountSubscription = findHigherAmount(subscriptionInfoList);
      int amount = hightAmountSubscription.getIssueAmount();
      setPrice(hightAmountSubscription.getPrices(), amount, (amount * info.getRealPrice()));
    } else {
      setPrice(lastInfo.getPrices(), 1, lastInfo.getPrintListPrice());
    }

    // INVISIBLE hides the buy button but keeps its space, so the row layout does not shift.
    if (info.getLastedMagazineIssueInfo().isIOS()) {
      _holder._btnBuy.setVisibility(View.INVISIBLE);
    } else {
      _holder._btnBuy.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Returns the first element with the largest issue amount, so on a tie the earlier one is kept.
   * An empty list gives null, which setInfo avoids by checking the size first.
   */
  private SubscriptionInfo findHigherAmount(List<SubscriptionInfo> listSubscriptionInfo)
  {
    int count = listSubscriptionInfo.size();
    SubscriptionInfo result = null;
    for (int i = 0; i < count; i++) {
      SubscriptionInfo subScriptionInfo = listSubscriptionInfo.get(i);
      if (result == null) {
        result = listSubscriptionInfo.get(i);
      } else {
        int amount = result.getIssueAmount();
        if (subScriptionInfo.getIssueAmount() > amount) {
          result = subScriptionInfo;
        }
      }
    }
    return result;
  }

  // Set price of magazine
  private PriceInfo setPrice(PricesList priceInfo, int amount, double printListPrice)
  {
    PriceInfo priceChoose = null;
    if (priceInfo != null) {
      // The price for method "WEB_TH" is preferred, with getLowestPrice(0) as the fallback. If
      // neither exists, the method returns null and the labels keep whatever text they had before.
      priceChoose = priceInfo.getPriceByMethod("WEB_TH");
      if (priceChoose == null) {
        if ((priceChoose = priceInfo.getLowestPrice(0)) == null)
          return null;

      }

      // A single issue uses the price's own text; otherwise 12 issues at 1500 read "12 Issues: THB
      // 1,500".
      if (amount == 1) {
        _holder._txtPrice.setText("Single Issue: " + priceChoose.getPriceText());
      } else {
        _holder._txtPrice.setText(amount + " Issues: THB " + _priceFormat.format(priceChoose.getPrice()));
      }

      // A zero list price hides the comparison labels, and calculateSavePrice is not called with
      // a zero divisor.
      if (printListPrice == 0) {

        _holder._txtPrintListPrice.setVisibility(View.INVISIBLE);
        _holder._txtSavePrice.setVisibility(View.INVISIBLE);
        _holder._txtYouSave.setVisibility(View.INVISIBLE);

      } else {
        _holder._txtPrintListPrice.setVisibility(VISIBLE);
        _holder._txtSavePrice.setVisibility(VISIBLE);
        _holder._txtYouSave.setVisibility(VISIBLE);
        _holder._txtPrintListPrice.setText("Print List Price: THB " + _priceFormat.format(printListPrice));
        calculateSavePrice(priceChoose.getPrice(), printListPrice);
      }
    }
    return priceChoose;

  }

  /**
   * The full price is the issue amount times the real price: 12 × 100 = 1200, and a price of 900
   * gives a difference of 300 and 25%.
   */
  private String calculateSaveSubscriptionPrice(SubscriptionInfo subScriptionInfo, PriceInfo priceInfo)
  {
    double fullPrice = subScriptionInfo.getIssueAmount() * _info.getRealPrice();
    double diffPrice = fullPrice - priceInfo.getPrice();
    int percent = (int) ((100 * diffPrice) / fullPrice);
    return "You Save: " + percent + "% (THB " + _priceFormat.format(diffPrice) + ")";
  }

  /**
   * The percentage is truncated: a list price of 1200 and a price of 1000 give a difference of 200
   * and 16 (from 16.67). The values are negative if the price is above the list price.
   */
  private void calculateSavePrice(double price, double printListPrice)
  {
    double diffPrice = printListPrice - price;
    int percent = (int) ((100 * diffPrice) / printListPrice);
    _holder._txtSavePrice.setText(" (" + percent + "% Saved)");
    _holder._txtYouSave.setText("You Save : THB " + _priceFormat.format(diffPrice));
  }

  /**
   * Returns null until setInfo has been called.
   */
  public MagazineInfo getInfo()
  {
    return _info;
  }

  /**
   * View Holder
   */
  static class ViewHolder {
    ObMagazineImageView _image;
    TextView _txtMagazineName;
    TextView _txtLastIssueName;
    TextView _txtSavePrice;
    TextView _txtPrintListPrice;
    TextView _txtPrice;
    TextView _txtYouSave;
    LinearLayout _groupSubscription;
    Button _btnPreview;
    Button _btnBuy;
    ProgressBar _loading;
  }

  /**
   * Set Event Listener
   * 
   * @param listener
   */
  public void setButtonEventListener(ButtonEventListener listener)
  {
    // The click listener reads this field at click time, so replacing it takes effect at once.
    _listener = listener;
  }

  /**
   * Get item height
   * 
   * @return
   */

  public int getItemHeight()
  {
    // Returns the declared layout height of the inner item layout, not its measured height, so it
    // can be a negative constant such as MATCH_PARENT.
    LinearLayout _layoutItem = (LinearLayout) findViewById(R.id.layoutItem);
    return _layoutItem.getLayoutParams().height;
  }
}
