/*
 * Shows two facing page thumbnails loaded from PageInfo files. setInfo stores the pages, sets the
 * page-number labels and starts a thread. That thread posts a Runnable to a Handler created on the
 * calling thread, so the posted work runs there: it decodes each page file once, caches it as the
 * page's sample, and then shows it and wires its click. Sizing comes from display dimensions in
 * calculateItem, and destoryView interrupts the thread if it is still running.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevex.R;
import com.melnevex.data.PageInfo;
import com.melnevex.property.ConfiguationDevice;

public class ThumbnailItemView_Backup extends LinearLayout {
  /**
   * Kept so destoryView can interrupt it.
   */
  private Thread _imageThreadLoader;
  private PageInfo _info1;
  private PageInfo _info2;
  private OnClickListener _listener;
  private int _width;
  private int _height;
  /**
   * Number shown on the left label; the right label shows this plus one.
   */
  private int _position;

  public ThumbnailItemView_Backup(Context context) {
    super(context);
    LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    factory.inflate(R.layout.thumbnailitem_test, this, true);
    calculateItem();
  }

  /**
   * Set Information
   * 
   * @param info1 {@link PageInfo}
   * @param info2 {@link PageInfo}
   * */
  public void setInfo(PageInfo info1, PageInfo info2, int position) {
    _info1 = info1;
    _info2 = info2;
    _position = position;
    // Wraps the current _listener at click time, so a listener set later still applies.
    OnClickListener listener = new OnClickListener() {
      public void onClick(View arg0)
      {
        if (_listener != null)
          _listener.onClick(arg0);
      }
    };
    // The no-argument Handler binds to the calling thread's Looper and throws if that thread has
    // none, so setInfo must be called from a thread with a Looper, such as the UI thread.
    Handler handler = new Handler();
    _imageThreadLoader = new Thread() {
      public void run()
      {
        handler.post(new Runnable() {

          public void run()
          {
            // The fields are read when the Runnable runs, so a later setInfo call that lands
            // before it replaces what is shown.
            if (_info1 != null) {
              ImageView image = (ImageView) findViewById(R.id.image1);
              // The decoded sample is cached on the PageInfo, so each page file is decoded only
              // once, even across views.
              if (_info1.getSample() == null) {
                Bitmap bm = decodeFile(_info1.getFilePath(), _width, _height);
                _info1.setSample(bm);
              }
              image.setImageBitmap(_info1.getSample());
              image.setOnClickListener(listener);
            } else {
              ImageView image = (ImageView) findViewById(R.id.image1);
              image.setImageBitmap(null);
              image.setOnClickListener(null);
            }
            if (_info2 != null) {
              ImageView image = (ImageView) findViewById(R.id.image2);
              if (_info2.getSample() == null) {
                Bitmap bm = decodeFile(_info2.getFilePath(), _width, _height);
                _info2.setSample(bm);
              }
              image.setImageBitmap(_info2.getSample());
              image.setOnClickListener(listener);
            } else {
              ImageView image = (ImageView) findViewById(R.id.image2);
              image.setImageBitmap(null);
              image.setOnClickListener(null);
            }
          }
        });
      }
    };
    _imageThreadLoader.start();
    // The labels are set right away, before the images appear.
    TextView txtPositionL = (TextView) findViewById(R.id.txtpositionl);
    txtPositionL.setText(Integer.toString(_position));
    TextView txtPositionR = (TextView) findViewById(R.id.txtpositionr);
    txtPositionR.setText(Integer.toString(_position + 1));
  }

  @SuppressWarnings("deprecation")
  private void calculateItem() {
    LinearLayout itemlayout = (LinearLayout) findViewById(R.id.bgitem);
    // Sizing matches ThumbnailItemView: a 1000-wide display gives a padding of 150, a width of 850
    // and a height of 637, unless that exceeds 80% of the display height.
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
    layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, _height));
  }

  /**
   * Decodes at a quarter of the width and height; returns null if the file cannot be decoded.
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

  public int getPosition()
  {
    return _position;
  }

  /**
   * Interrupts the loader only while it is alive; if there is no thread or it has finished,
   * nothing happens.
   */
  public void destoryView()
  {
    if (_imageThreadLoader != null) {
      if (_imageThreadLoader.isAlive()) {
        _imageThreadLoader.interrupt();
      }
    }
  }
}
