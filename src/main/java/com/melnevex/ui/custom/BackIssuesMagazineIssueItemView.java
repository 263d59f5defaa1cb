/*
 * One back-issue cell: it inflates its layout once and keeps the child views in a ViewHolder.
 * setInfo rebinds every child from a MagazineIssueInfo each time the adapter reuses the cell. It
 * picks one of three layouts: the latest issue shows subscription and single-issue prices, a
 * standalone issue shows its own price and savings, and a bonus issue shows its name with its
 * parent's name. Clicks on the cover, Buy and Preview all go to one ButtonEventListener together
 * with this view.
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
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.PriceInfo;
import com.melnevex.data.PricesList;
import com.melnevex.data.SubscriptionInfo;
import com.melnevex.ui.ButtonEventListener;
import com.melnevex.ui.ShopMainView;

import java.text.DecimalFormat;
import java.util.List;

public class BackIssuesMagazineIssueItemView extends LinearLayout {
    private MagazineIssueInfo _info;
    private ButtonEventListener _listener;
    /**
     * Groups thousands and shows no fraction digits, so 12345.0 is shown as "12,345".
     */
    private DecimalFormat _decimalFormat = new DecimalFormat("#,###");
    private boolean _isLatestIssue = false;



    public BackIssuesMagazineIssueItemView(Context context) {
        super(context);

        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.backissue_item, this, true);


        // _holder is still unset while the constructor runs, so the lookups below fill it and tag
        // this view with it.
        if (_holder == null) {
            _holder = new ViewHolder();
            _holder._imageCover = (ObMagazineImageView) findViewById(R.id.img);
            _holder._txtIssueName = (TextView) findViewById(R.id.txtIssueName);
            _holder._txtMelnevexPrice = (TextView) findViewById(R.id.txtMelnevexPrice);
            _holder._txtSavePrice = (TextView) findViewById(R.id.txtSaveSubscription);
            _holder._txtSingleIssue = (TextView) findViewById(R.id.txtSingleIssue);
            _holder._txtPrintListPrce = (TextView) findViewById(R.id.txtPrintListPrice);
            _holder._txtYouSave = (TextView) findViewById(R.id.txtYouSave);
            _holder._loading = (ProgressBar)findViewById(R.id.loading);
            _holder._btnBuy = (Button)findViewById(R.id.btnBuy);
            _holder._btnPreview = (Button)findViewById(R.id.btnPreview);
            setTag(_holder);
        } else {
            _holder = (ViewHolder) getTag();
        }

    }



    /**
     * Rebinds every child on each call because a reused cell still shows the previous issue, which
     * is why the branches set visibility as well as text. parentInfo is read only for a bonus
     * issue, and currency selects which lowest price is used.
     */
    public void setInfo(MagazineIssueInfo info, MagazineIssueInfo parentInfo,int currency,boolean isLastIssue,ImageLoader mImageLoader) {

        _info = info;
        _isLatestIssue = isLastIssue;


        String coverPath = info.getCoverPath();
        // A cached cover is shown at once with the spinner hidden. Otherwise the old bitmap is
        // cleared so a recycled cell does not show another issue's cover, and the loader is asked
        // for the cover at the view's layout size.
        Bitmap bm = mImageLoader.getCache(coverPath);
        if (bm != null) {
            _holder._loading.setVisibility(View.GONE);
            _holder._imageCover.setImageBitmap(bm);
        }
        else {
            _holder._imageCover.setImageBitmap(null);
            _holder._loading.setVisibility(View.VISIBLE);

            // With no cover path nothing is loaded, and the spinner stays visible.
            if (coverPath != null)
                mImageLoader.load(coverPath, _holder._imageCover,_holder._imageCover.getLayoutParams().width,_holder._imageCover.getLayoutParams().height, true);
        }




        if (isLastIssue) {
            _holder._txtIssueName.setText(info.getIssueName());
            _holder._txtPrintListPrce.setVisibility(View.VISIBLE);
            _holder._txtSingleIssue.setVisibility(View.VISIBLE);
            _holder._txtMelnevexPrice.setVisibility(View.VISIBLE);

            // Update Only subscription information.
            List<SubscriptionInfo> listSubscription = ShopMainView._shopGroup.getShopDetail().getSubscriptionInfo();
            // Only the first subscription is priced; with none, the subscription and single-issue
            // texts keep whatever they showed before.
            if (listSubscription != null && listSubscription.size() > 0) {
                _holder._txtSingleIssue.setVisibility(View.VISIBLE);
                SubscriptionInfo subscription = listSubscription.get(0);
                PriceInfo lowestSubscription = subscription.getPrices().getLowestPrice(currency);
                if (lowestSubscription != null) {
                    _holder._txtMelnevexPrice.setText(new StringBuilder().append(subscription.getIssueAmount()).append(" Issues: THB ").append(_decimalFormat.format(lowestSubscription.getPrice())).toString());
                    // Compares the subscription with buying the same number of issues at print
                    // list price: 12 issues at 100 give 1200, and a lowest price of 900 saves 300
                    // (25%).
                    double fullPrice = subscription.getIssueAmount() * _info.getPrintListPrice();
                    // A zero full price would leave the percentage with a zero divisor, so the
                    // savings texts are hidden instead.
                    if (fullPrice == 0) {
                        _holder._txtSavePrice.setVisibility(View.INVISIBLE);
                        _holder._txtYouSave.setVisibility(View.INVISIBLE);
                        _holder._txtPrintListPrce.setVisibility(View.INVISIBLE);
                    } else {
                        _holder._txtSavePrice.setVisibility(View.VISIBLE);
                        _holder._txtYouSave.setVisibility(View.VISIBLE);
                        _holder._txtPrintListPrce.setVisibility(View.VISIBLE);

                        _holder._txtPrintListPrce.setText("Paperback Price: THB " + _decimalFormat.format(fullPrice));
                        calculateSavePrice(lowestSubscription.getPrice(), fullPrice);
                    }

                } else {
                    // When there is no lowest price for this currency, the subscription is shown
                    // as free.
                    _holder._txtMelnevexPrice.setText(new StringBuilder().append(subscription.getIssueAmount()).append(" Issues : Free").toString());
                }


                PricesList price = info.getPrices();
                if (price == null)  _holder._txtSingleIssue.setText("Or Buy Single issue : THB ");
                else {
                    PriceInfo currentPrice = price.getLowestPrice(currency);
                    if (currentPrice == null) {
                        _holder._txtSingleIssue.setText("Or Buy Single issue : THB ");

                    } else {
                        _holder._txtSingleIssue.setText("Or Buy Single issue : THB " + _decimalFormat.format(currentPrice.getPrice()));
                    }
                }
            }

            _holder._btnPreview.setText("Preview");
            _holder._btnBuy.setVisibility(View.VISIBLE);
            _holder._btnBuy.setText("Buy");
        }
        else {
            _holder._txtSingleIssue.setVisibility(View.INVISIBLE);
            // An empty parent code marks a standalone issue; any other value marks a bonus issue
            // that belongs to another listed issue.
            if ( ( info.getParentCode().equals("")) ) {
                _holder._txtIssueName.setText(info.getIssueName());
                _holder._txtPrintListPrce.setVisibility(View.VISIBLE);
                _holder._txtSingleIssue.setVisibility(View.GONE);
                _holder._txtMelnevexPrice.setVisibility(View.VISIBLE);

                // Print list price times the parent pack count, so 150 and 3 show "Paperback
                // Price: THB 450".
                _holder._txtPrintListPrce.setText("Paperback Price: THB " + _decimalFormat.format(info.getPrintListPrice() * info.getParentPackCount()));

                PricesList pricesList = info.getPrices();
                // A free issue shows Free on both the price text and the Buy button, and hides the
                // savings.
                if (pricesList.isFree()) {
                    _holder._txtMelnevexPrice.setText("Our Price : Free");
                    _holder._btnBuy.setText("Free");
                    _holder._txtSavePrice.setVisibility(View.INVISIBLE);
                    _holder._txtYouSave.setVisibility(View.INVISIBLE);
                } else {
                    PriceInfo currentPrice = pricesList.getLowestPrice(currency);

                    // With no lowest price for this currency, the price text and Buy label keep
                    // their previous values.
                    if (currentPrice != null) {
                        _holder._txtMelnevexPrice.setText("Our Price : THB " + _decimalFormat.format(currentPrice.getPrice()));
                        // A zero print list price hides the savings texts, since there is nothing
                        // to compare against.
                        if (_info.getPrintListPrice() == 0) {
                            _holder._txtSavePrice.setVisibility(View.INVISIBLE);
                            _holder._txtYouSave.setVisibility(View.INVISIBLE);
                        } else {
                            _holder._txtSavePrice.setVisibility(View.VISIBLE);
                            _holder._txtYouSave.setVisibility(View.VISIBLE);

                            calculateSavePrice(currentPrice.getPrice(), info.getPrintListPrice() * info.getParentPackCount());
                        }

                        _holder._btnBuy.setText("Buy");
                    }
                }


                if (info.isPurchased()) {
                    _holder._btnPreview.setText("View");
                    _holder._btnBuy.setVisibility(View.INVISIBLE);
                } else {
                    _holder._btnPreview.setText("Preview");
                    _holder._btnBuy.setVisibility(View.VISIBLE);
                }
            }
            else {
                // Joins the issue's name and its parent's name with a fixed label, and hides every
                // price text and Buy; parentInfo must be non-null here.
                _holder._txtIssueName.setText(new StringBuilder().append(info.getIssueName()).append(" ฉบับแถมของ  ").append(parentInfo.getIssueName()).toString());
                _holder._txtPrintListPrce.setVisibility(View.INVISIBLE);
                _holder._btnBuy.setVisibility(View.INVISIBLE);
                _holder._txtSavePrice.setVisibility(View.INVISIBLE);
                _holder._txtYouSave.setVisibility(View.INVISIBLE);
                _holder._txtMelnevexPrice.setVisibility(View.INVISIBLE);
                if (info.isPurchased())
                {
                    _holder._btnPreview.setText("View");
                }
                else {
                    _holder._btnPreview.setText("Preview");
                }
            }
        }



        // One listener serves all three clickable views. The listener field is checked at click
        // time, so a listener set after binding still receives clicks.
        View.OnClickListener eventClickButton = new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (_listener != null)
                    sendBackData(v);
            }
        };

        // Runs after the branches above, so it overrides any Buy visibility they set.
        if (info.isIOS())
        {
            _holder._btnBuy.setVisibility(View.INVISIBLE);
        }

        _holder._btnPreview.setOnClickListener(eventClickButton);
        _holder._btnBuy.setOnClickListener(eventClickButton);
        _holder._imageCover.setOnClickListener(eventClickButton);
    }

    /**
     * Passes the clicked view and this cell, so the receiver can tell which button was pressed and
     * read the issue through getInfo.
     */
    private void sendBackData(View v) {
        _listener.gotButtonClick(v,this);
    }

    /**
     * Child views found once in the constructor, so setInfo does not look them up on each rebind.
     */
    static class ViewHolder {
        ObMagazineImageView _imageCover;
        ProgressBar _loading;
        TextView _txtIssueName;
        TextView _txtPrintListPrce;
        TextView _txtSavePrice;

        Button _btnPreview;
        TextView _txtYouSave;
        Button _btnBuy;

        TextView _txtMelnevexPrice;
        TextView _txtSingleIssue;
    }

    private ViewHolder _holder;

    /**
     * Shows the saving as a whole percent and an amount: a list price of 1000 and a price of 750
     * give a difference of 250 and " (25% Saved)". The int cast truncates, so 33.9% shows as 33%.
     */
    private void calculateSavePrice(double price,double printListPrice)
    {
        double diffPrice = printListPrice - price;
        int percent = (int) ((100.0 * diffPrice) / printListPrice);
        _holder._txtSavePrice.setText(" (" + percent + "% Saved)");
        _holder._txtYouSave.setText("You Save : THB " + _decimalFormat.format(diffPrice));

    }



    public MagazineIssueInfo getInfo() {
        return _info;
    }


    public void setButtonClicklistener(ButtonEventListener listener) {
        this._listener = listener;
    }

    /**
     * Fits an image inside a container while keeping its aspect ratio, comparing the two ratios by
     * cross-multiplication. For 400×300 into 200×200, 400·200 > 300·200, so the width is 200 and
     * the height is 200·300/400 = 150. Integer division rounds down.
     */
    public int[] calculateFitSize(int imagewidth, int imageheight, int containerWidth,int containerHeight) {
        int[] widthheight = new int[2];
        if (imagewidth * containerHeight > imageheight * containerWidth) {
            widthheight[0] = containerWidth;
            widthheight[1] = widthheight[0] * imageheight / imagewidth;
        } else {
            widthheight[1] = containerHeight;
            widthheight[0] = widthheight[1] * imagewidth / imageheight;
        }

        return widthheight;
    }

    public boolean isLatestIssue() {
        return _isLatestIssue;
    }


}
