/*
 * Shows one magazine issue as a list row, filling in name, date, volume and number text and
 * loading the cover image on a background thread. setInfo records the issue in _info and starts a
 * loader thread that downsamples the cover to the image view's layout size. The thread then posts
 * a runnable through the handler, and that runnable sets the bitmap only while _info still refers
 * to the same issue object. Clicks go to the listener given to setIconDeleteLisntener, from either
 * the delete icon or the whole row, depending on the visibility passed to setInfo.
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
import com.melnevex.data.MagazineIssueInfo;

import java.util.Date;

import org.apache.http.impl.cookie.DateUtils;

public class LibraryMagazineIssueItemView extends LinearLayout {
    private MagazineIssueInfo _info;
    private ImageView _vimage;
    private int _libraryItemHeight = 0;
    private View.OnClickListener _listener;
    /**
     * Created on the thread that constructs the view, so the runnables that loader threads post
     * here set the bitmap on that thread, not on the loader thread.
     */
    Handler _handler = new Handler();
    /**
     * Holds the result runnable from the most recent setInfo call, so destoryView can remove it
     * from the handler queue.
     */
    Runnable runner;
    Thread _imageThreadLoader;

    /**
     * One listener instance is shared by the delete icon and the row; it forwards to _listener
     * only if one has been set.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (_listener != null) {
                _listener.onClick(view);
            }
        }
    };

    public LibraryMagazineIssueItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.rowitem, this, true);
        _vimage = (ImageView) findViewById(R.id.rowimage);

    }

    /**
     * load magazine issue info to view
     *
     * @param info          - magazineIssueInfo
     * @param visibledelete - set visibility of delete button on view
     */
    public void setInfo(final MagazineIssueInfo info, int visibledelete) {
        _info = info;

        // A one-element array lets the loader thread hand its decoded bitmap to the runnable,
        // because captured locals must be final.
        final Bitmap[] bmm = new Bitmap[1];
        final Runnable runner = this.runner = new Runnable() {

            @Override
            public void run() {
                // Compares object identity: if the row was rebound to another issue before
                // decoding finished, this bitmap is dropped.
                if (_info == info)
                    _vimage.setImageBitmap(bmm[0]);
            }
        };
        // A new loader thread starts on every setInfo call. Each call keeps its own decoded bitmap,
        // and its runner applies it only while this row still shows the same issue.
        _imageThreadLoader = new Thread() {
            @Override
            public void run() {
                if (_vimage != null)
                    bmm[0] = loadImage(info.getCoverPath(), _vimage.getLayoutParams().width, _vimage.getLayoutParams().height);
                _handler.post(runner);
            }
        };
        _imageThreadLoader.start();


        TextView vname = (TextView) findViewById(R.id.bookname);
        vname.setText(info.getMagazineName());

        TextView vdate = (TextView) findViewById(R.id.bookdate);
        Date d = info.getIssueDate();
        // A null issue date leaves dateString null, and that null is what the date text view is
        // given.
        String dateString = null;
        if (d != null) {
            dateString = DateUtils.formatDate(d, "dd MMM yyyy");
        }
        vdate.setText(dateString);

        TextView vVolum = (TextView) findViewById(R.id.bookvolum);
        vVolum.setText("Vol." + info.getVolume());

        TextView vNumber = (TextView) findViewById(R.id.booknumber);
        vNumber.setText("No." + info.getNumber());

        ImageView icdelete = (ImageView) findViewById(R.id.imgdelete);
        icdelete.setVisibility(visibledelete);
        // With the delete icon visible, only the icon forwards clicks and the row's own listener
        // is cleared; otherwise the whole row forwards clicks.
        if (visibledelete == View.VISIBLE) {
            icdelete.setOnClickListener(listener);
            this.setOnClickListener(null);
        } else {
            this.setOnClickListener(listener);
        }
    }

    public void setIconDeleteLisntener(View.OnClickListener listener) {
        this._listener = listener;
    }

    public MagazineIssueInfo getInfo() {
        return _info;
    }

    /**
     * The first call computes the row's top padding plus the image's layout height plus the row's
     * bottom padding and caches it; 0 means not yet computed. For example, paddings of 10 and 10
     * with a 120 image give 140 cached and 145 returned.
     */
    public int getItemHeight() {
        if (_libraryItemHeight == 0) {
            ImageView vimage = (ImageView) findViewById(R.id.rowimage);
            int h = vimage.getLayoutParams().height;
            LinearLayout row = (LinearLayout) findViewById(R.id.rowoflist);
            _libraryItemHeight = row.getPaddingTop() + h + row.getPaddingBottom();
        }

        return _libraryItemHeight + 5;
    }

    /**
     * The first decode reads only the bounds. The scale then doubles while halving both sides
     * still meets the request. For example, 800x1200 with a 100x150 request goes to 400x600 (2),
     * 200x300 (4) and 100x150 (8); the next halving gives 50 < 100, so inSampleSize is 8.
     */
    private Bitmap loadImage(String path, int requestWidth, int requestHight) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 >= requestWidth && height_tmp / 2 >= requestHight) {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            } else {
                break;
            }
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        Bitmap bm = BitmapFactory.decodeFile(path, o2);
        return bm;
    }

    /**
     * Removes the pending result runnable of the latest setInfo call, and only while that call's
     * loader thread is still alive.
     */
    public void destoryView() {
        if (_imageThreadLoader != null && _imageThreadLoader.isAlive()) {
            _handler.removeCallbacks(runner);
        }
    }

}
