/*
 * Shows two facing page thumbnails side by side, each with a page-number label. The constructor
 * inflates the layout and sizes it from the display dimensions in calculateItem. setInfo first
 * runs cleanUpRequester, which cancels pending image requests, clears both images and looks up the
 * labels. It then shows the given bitmaps and routes their clicks to the listener from
 * setListener. A side without a bitmap is not clickable and its label is hidden.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevex.R;
import com.melnevex.data.PageInfo;
import com.melnevex.data.ui.DrawableInfo;
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.service.ObRequestContext;

public class ThumbnailItemView extends LinearLayout {
  private PageInfo _info1;
  private PageInfo _info2;
  private OnClickListener _listener;
  private int _width;
  private int _height;
  private int _position;
  private ImageView _imageLeft, _imageRight;
  private TextView txtPositionL, txtPositionR;
  private Bitmap _bmL;
  private Bitmap _bmR;
  /**
   * If set, these requests are cancelled at the start of each setInfo.
   */
  ObRequestContext<DrawableInfo> _obRequestContextDrawableInfoL;
  ObRequestContext<DrawableInfo> _obRequestContextDrawableInfoR;

  public ThumbnailItemView(Context context) {
    super(context);
    LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    factory.inflate(R.layout.thumbnailitem_test, this, true);
    _imageLeft = (ImageView) findViewById(R.id.image1);
    _imageRight = (ImageView) findViewById(R.id.image2);

    calculateItem();
  }

  /**
   * setInfo uses the two label views looked up at the end of this method, so it must call this
   * first.
   */
  private void cleanUpRequester(){
    if(_obRequestContextDrawableInfoL != null){
      _obRequestContextDrawableInfoL.cancel();
    }

    if(_obRequestContextDrawableInfoR != null){
      _obRequestContextDrawableInfoR.cancel();
    }

    _imageLeft.setImageBitmap(null);
    _imageRight.setImageBitmap(null);

    txtPositionL = (TextView) findViewById(R.id.txtpositionl);
    txtPositionR = (TextView) findViewById(R.id.txtpositionr);
  }

  /**
   * Set Information
   * 
   * @param info1 {@link PageInfo}
   * @param info2 {@link PageInfo}
   * */
  public void setInfo(final PageInfo info1, final PageInfo info2, final int position, final Bitmap imageL,
                      final Bitmap imageR) {
    cleanUpRequester();
    _info1 = info1;
    _info2 = info2;
    _position = position;

    // Wraps the current _listener at click time, so a listener set later still applies.
    OnClickListener listener = new OnClickListener() {
      public void onClick(View arg0) {
        if (_listener != null) {
          _listener.onClick(arg0);
        }
      }
    };

    // If a bitmap is missing, that side gets no click handler, and INVISIBLE keeps its label's
    // slot in the layout.
    if(imageL != null) {
      _imageLeft.setImageBitmap(imageL);
      _imageLeft.setOnClickListener(listener);
      txtPositionL.setVisibility(View.VISIBLE);
    }else{
      _imageLeft.setOnClickListener(null);
      _imageLeft.setImageBitmap(null);
      txtPositionL.setVisibility(View.INVISIBLE);
    }

    if(imageR != null) {
      _imageRight.setImageBitmap(imageR);
      _imageRight.setOnClickListener(listener);
      txtPositionR.setVisibility(View.VISIBLE);
    }else{
      _imageRight.setOnClickListener(null);
      _imageRight.setImageBitmap(null);
      txtPositionR.setVisibility(View.INVISIBLE);
    }

    // The labels are set even when hidden; position 4 gives "4" and "5".
    txtPositionL.setText(Integer.toString(_position));
    txtPositionR.setText(Integer.toString(_position + 1));

  }

  @SuppressWarnings("deprecation")
  private void calculateItem() {
    LinearLayout itemlayout = (LinearLayout) findViewById(R.id.bgitem);
    // On a 1000×1600 display, the padding is 150, the width 850 and the height (850/2)×1.5 = 637,
    // which is below the limit of 1600 − 320 = 1280. On a 1600×1000 display, the height of 1020
    // exceeds the limit of 800, so the width becomes 533×2 = 1066 and the padding (1600 − 1066)/2
    // = 267.
    int paddingscreen = (ConfiguationDevice._displayWidth * 15) / 100;
    _width = ConfiguationDevice._displayWidth - paddingscreen;
    ConfiguationDevice.getRatioImage();
    _height = (int) (((_width / 2) * 1.5));
    int requestH = ConfiguationDevice._displayHiegh - ((ConfiguationDevice._displayHiegh * 20) / 100);
    if (_height > requestH) {
      _height = requestH;
      _width = (int) ((_height / 1.5));
      _width = _width * 2;
      paddingscreen = (ConfiguationDevice._displayWidth - _width) / 2;
    }
    itemlayout.setPadding(paddingscreen, 0, paddingscreen, 0);
    LinearLayout layout = (LinearLayout) findViewById(R.id.bgLayout);
    // Only bgLayout's height is fixed; its width fills the parent.
    layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, _height));
  }

  /**
   * Decodes at a quarter of the width and height. BitmapFactory returns null if the file cannot be
   * decoded.
   */
  private Bitmap decodeFile(String pathName, int reuestWidth, int requestHight) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = 4;
    Bitmap bm = BitmapFactory.decodeFile(pathName, options);
    return bm;
  }

  public void setListener(OnClickListener listener) {
    _listener = listener;
  }

  /**
   * Returns the number shown on the left page label.
   */
  public int getPosition()
  {
    return _position;
  }
}
