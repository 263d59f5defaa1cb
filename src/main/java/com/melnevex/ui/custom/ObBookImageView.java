/*
 * Draws the ImageView's bitmap itself as a book cover: onDraw scales the bitmap to fit a padded
 * area and centres it, then drawBorder paints side and bottom strips and an optional bookmark.
 * setImageBitmap only stores the bitmap and invalidates, so nothing is drawn until a bitmap that
 * is not recycled is set. Views narrower than 200 pixels use half the padding and half-size
 * decorations. Each instance picks its bookmark colour at random once.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnevex.R;

import java.util.Random;

public class ObBookImageView extends ImageView {
    /**
     * Set only through the overridden setImageBitmap and painted by onDraw.
     */
    private Bitmap _bm;
    /**
     * Recomputed from the current width on each draw; drawBorder reads it, so it is only valid
     * after onDraw has set it.
     */
    private boolean isSmall;
    private String _txtPrice;
    private Drawable _bgPrice;
    /**
     * Runs as a field initializer, so the random bookmark colour is fixed when the instance is
     * constructed.
     */
    private int _bookmark = getDrawableId();
    private boolean _showBookmark = false;

    public ObBookImageView(Context context) {
        super(context);
    }

    public ObBookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObBookImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if(_bm != null && !_bm.isRecycled()) {
            // Small mode means padding 7 instead of 14 and halved sizes for the border and
            // bookmark drawables.
            if (getWidth() <200) {
                isSmall = true;
            } else {
                isSmall = false;
            }
            Paint paint = new Paint();
            int imgWidth = _bm.getWidth();
            int imgHeight = _bm.getHeight();

            int padding;
            if(isSmall) {
                padding = 7;
            } else {
                padding = 14;
            }
            Rect rectImage = new Rect(padding, padding, getWidth() - padding, getHeight() - padding);

            // Example: a 300x400 view with padding 14 gives a 272x372 area. A 600x900 bitmap then
            // fits as 248x372, because 600*372 is not greater than 900*272.
            int[] wh = calculateFitSize(imgWidth, imgHeight, rectImage.width(), rectImage.height());

            float scaleWidth = ((float) wh[0]) / imgWidth;
            float scaleHeight = ((float) wh[1]) / imgHeight;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap sbm = Bitmap.createBitmap(_bm, 0, 0, imgWidth, imgHeight, matrix, true);

            // Centres the image in the padded area and adds the padding back; in the example x =
            // (272-248)/2 + 14 = 26 and y = 0 + 14 = 14.
            float centerX = ((rectImage.width() - sbm.getWidth()) / 2f) + padding;
            float centerY = ((rectImage.height() - sbm.getHeight()) / 2f) + padding;

            canvas.drawBitmap(sbm, centerX, centerY, null);

            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(20);
            // Right and bottom mirror the centring offsets from the far edges; a width of 300 with
            // left 26 gives right 274.
            float right = getWidth()-centerX;
            float top = 0+centerY;
            float left = 0+centerX;
            float bottom = getHeight()-centerY;
            RectF currentImageRect = new RectF(left, top, right, bottom);
            canvas.save();
            canvas.restore();
            if(_bm != null) {
                drawBorder(canvas, currentImageRect);
            }
        }
    }

    /**
     * Each decoration is rendered into a new ARGB bitmap of its target size, and that bitmap is
     * drawn at the target rectangle's top-left.
     */
    private void drawBorder(Canvas canvas, RectF imageRect) {


        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

        RectF leftBorder = new RectF(imageRect);
        Drawable imageBoderLeft = getResources().getDrawable(R.drawable.im_book_side);
        // The side strip starts at the image's left edge and spans the image's full height; its
        // width is the drawable's intrinsic width, halved in small mode.
        if(isSmall) {
             leftBorder.right = leftBorder.left + (imageBoderLeft.getIntrinsicWidth()/2);
        } else {
             leftBorder.right = leftBorder.left + imageBoderLeft.getIntrinsicWidth();
        }

         imageBoderLeft.setBounds(0, 0, (int)leftBorder.width(), (int)leftBorder.height());
         Bitmap bitmapboderL = Bitmap.createBitmap((int)leftBorder.width(), (int)leftBorder.height(), Bitmap.Config.ARGB_8888);
         Canvas boderL = new Canvas(bitmapboderL);
         imageBoderLeft.draw(boderL);
         canvas.drawBitmap(bitmapboderL, leftBorder.left, leftBorder.top, null);

        // Draw border bottom
        RectF bottomBorder = new RectF(imageRect);
        Drawable imageBoderBottom = getResources().getDrawable(R.drawable.im_book_bottom);

        int imageHeight;
        if(isSmall) {
            imageHeight = (imageBoderBottom.getIntrinsicHeight() / 2);
        } else {
            imageHeight = imageBoderBottom.getIntrinsicHeight();
        }
        // Centres the bottom strip on the image's bottom edge, half above and half below; an
        // intrinsic height of 20 in large mode gives top = bottom - 10 and bottom + 10.
        bottomBorder.top  =  bottomBorder.bottom - (imageHeight/2);
        bottomBorder.bottom += imageHeight/2;

        imageBoderBottom.setBounds(0, 0, (int)bottomBorder.width(), (int)bottomBorder.height());
        Bitmap bitmapboderB = Bitmap.createBitmap((int)bottomBorder.width(), (int)bottomBorder.height(), Bitmap.Config.ARGB_8888);
        Canvas boderB = new Canvas(bitmapboderB);
        imageBoderBottom.draw(boderB);
        canvas.drawBitmap(bitmapboderB, bottomBorder.left, bottomBorder.top, null);

        if(_showBookmark) {
            // Draw cutPaper
            Drawable cutpaper = getResources().getDrawable(_bookmark);
            int triImagewidth;
            int triImageHeight;
            if(isSmall) {
                triImagewidth = cutpaper.getIntrinsicWidth()/2;
                triImageHeight = cutpaper.getIntrinsicHeight()/2;
            } else {
                triImagewidth = cutpaper.getIntrinsicWidth();
                triImageHeight = cutpaper.getIntrinsicHeight();
            }
            // The bookmark rectangle comes from the bottom strip: its left is advanced by
            // leftBorder.right and it is moved down by half the bookmark height. Its width is set
            // to the bookmark width, while its height stays that of the bottom strip.
            bottomBorder.left += leftBorder.right;
            bottomBorder.top += triImageHeight/2;
            bottomBorder.bottom += triImageHeight/2;
            bottomBorder.right = bottomBorder.left + triImagewidth;
            cutpaper.setBounds(0, 0,(int) bottomBorder.width(), (int)bottomBorder.height());
            Bitmap bitmapcutpaper = Bitmap.createBitmap((int)bottomBorder.width(), (int)bottomBorder.height(), Bitmap.Config.ARGB_8888);
            Canvas cCutpaper = new Canvas(bitmapcutpaper);
            cutpaper.draw(cCutpaper);
            canvas.drawBitmap(bitmapcutpaper, bottomBorder.left, bottomBorder.top, null);
        }
    }

    public void setShowBookmark(boolean showBookmark) {
        this._showBookmark = showBookmark;
    }

    /**
     * Draws the price background at the image's top-right corner, then the price text rotated -45
     * degrees about the text's centre. With an 80x80 background, imageRight 274 and imageTop 14,
     * the background sits at x 194 and the text at x 204, y 14+40+20-5 = 69.
     */
    private void drawPrice(Canvas canvas, float imageRight, float imageTop) {

        // draw new background
        int bgwidth = _bgPrice.getIntrinsicWidth();
        int bgheight = _bgPrice.getIntrinsicHeight();
        _bgPrice.setBounds(0, 0, bgwidth, bgheight);
        Bitmap bitmapBgPrice = Bitmap.createBitmap(bgwidth, bgheight, Bitmap.Config.ARGB_8888);
        Canvas bg = new Canvas(bitmapBgPrice);
        _bgPrice.draw(bg);
        canvas.drawBitmap(bitmapBgPrice, imageRight-bgwidth, imageTop, null);

        // draw price text
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(14);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.BLACK);

        Rect rect = new Rect();
        paint.getTextBounds(_txtPrice, 0, _txtPrice.length(), rect);
        int i = bgwidth/2;
        int margintextX = 10;
        int x = ((int)(imageRight - bgwidth)) + margintextX;
        int marginTextY = 5;
        int bgCenterY = bgheight/2;
        int y = ((int)imageTop) + bgCenterY + ((bgCenterY/2)) - marginTextY;

        canvas.rotate(-45, x + rect.exactCenterX(), y + rect.exactCenterY() );
        canvas.drawText(_txtPrice, x, y, paint);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        _bm = bm;
        invalidate();
    }

    /**
     * Cross-multiplies to compare aspect ratios without division: an image relatively wider than
     * the container fills its width, otherwise its height. The other side is scaled with integer
     * division, which rounds down.
     */
    private int[] calculateFitSize(int imagewidth, int imageheight, int containerWidth, int containerHeight){
        int[] widthheight = new int[2];
        if(imagewidth*containerHeight > imageheight*containerWidth){
            widthheight[0] = containerWidth;
            widthheight[1] = widthheight[0]*imageheight/imagewidth;
        }else{
            widthheight[1] = containerHeight;
            widthheight[0] = widthheight[1]*imagewidth/imageheight;
        }
        return widthheight;
    }

    /**
     * pick one of the cut paper (bookmark) resources of magazine issue at random
     * @return id of cutPaper
     */
    private final int getDrawableId() {
        Random rm = new Random();
        int[] c = new int[] {
                R.drawable.im_book_green,
                R.drawable.im_book_orange,
                R.drawable.im_book_purple,
        };
        final int choose = rm.nextInt(c.length);
        return c[choose];
    }

    /**
     * The price background drawable is loaded on the first call and reused after that.
     */
    public void setPrice(String price) {
        _txtPrice = price;
        if(_bgPrice == null) {
            _bgPrice = getResources().getDrawable(R.drawable.ic_post);
        }
        invalidate();
    }
}
