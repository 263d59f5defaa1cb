/*
 * A custom ImageView that draws a stored bitmap scaled to fit inside a padded box, horizontally
 * centred and either vertically centred or resting on the bottom edge. The stored bitmap's
 * placement gives an image rectangle, and onDraw passes it to the helpers that overlay the price
 * text, the left and bottom border images, an optional bookmark paper cut, a sample strip and a
 * remove or restore icon. Views narrower than 200 px use smaller padding and half-size border
 * artwork. The setters only change flags that take effect on the next onDraw; of the shown
 * setters, only setImageBitmap invalidates.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevex.R;

public class ObMagazineImageView extends ImageView {

    private Drawable _bgPrice;
    private TextView _txtPrice;
    private boolean center = false;
    private boolean _showRemoveIcon = false;
    private boolean _showSampleStrip = false;
    private int _shadowWidth;
    /**
     * Static, so the paper-cut drawable is loaded once and shared by every instance; each draw
     * resets its bounds before using it.
     */
    private static Drawable _cutpaper;
    private Bitmap _bm;
    private boolean _showBookmark = false;
    private boolean _showReStoreIcon = false;
    /**
     * Written at the start of each onDraw and read by drawBorder, so it must be set before the
     * borders are drawn.
     */
    private boolean isSmall;

    public ObMagazineImageView(Context context) {
        super(context);

    }

    public ObMagazineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObMagazineImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // A null bitmap falls back to ImageView's normal drawing; a recycled one draws nothing
            // at all.
            if (_bm != null) {
                if (!_bm.isRecycled()) {
                    if (getWidth() < 200) {
                        isSmall = true;
                    } else {
                        isSmall = false;
                    }
                    Paint paint = new Paint();
                    int imgWidth = _bm.getWidth();
                    int imgHeight = _bm.getHeight();
                    int padding;
                    // With left and right padding of 4 each and _shadowWidth 0, a small view gets
                    // 5+4+4 = 13 and a wide one 10+4+4 = 18. The same value insets all four sides.
                    if (isSmall) {
                        padding = (5 + this.getPaddingLeft() + this
                                .getPaddingRight());
                    } else {
                        padding = (10 + this.getPaddingRight() + this
                                .getPaddingLeft());
                    }
                    padding += _shadowWidth;

                    Rect rectContainer = new Rect(padding, padding, this.getWidth() - padding, this.getHeight()
                            - padding

                    );
                    // Get image size
                    int[] wh = calculateFitSize(imgWidth, imgHeight, rectContainer.width(), rectContainer.height());

                    // scale
                    float scaleWidth = ((float) (wh[0])) / (float) (imgWidth);
                    // Both factors come from calculateFitSize, so they are equal apart from
                    // integer rounding and the aspect ratio is kept.
                    float scaleHeight = ((float) (wh[1])) / (float) (imgHeight);

                    // create matrix for the manipulation
                    Matrix matrix = new Matrix();
                    // resize the Bitmap
                    matrix.postScale(scaleWidth, scaleHeight);

                    // Creates a new scaled copy of the source on every draw; the source bitmap is
                    // left untouched.
                    Bitmap sbm = Bitmap.createBitmap(_bm, 0, 0, imgWidth, imgHeight, matrix, true);
                    // Container 200 wide and scaled image 133 wide gives (200-133)/2 = 33.5, plus
                    // padding.
                    float centerX = (rectContainer.width() - sbm.getWidth()) / 2.0F + padding;
                    float centerY;
                    if (this.center) {
                        centerY = ((rectContainer.height() - sbm.getHeight()) / 2.0F) + padding;
                    } else {
                        // Bottom-aligned: the image's lower edge lands on the container's lower
                        // edge at getHeight() - padding.
                        centerY = rectContainer.height() - sbm.getHeight() + padding;
                    }
                    canvas.drawBitmap(sbm, centerX, centerY, null);

                    paint.setStyle(Style.FILL);
                    paint.setTextSize(20);

                    // Because the image is centred horizontally, mirroring centerX gives its right
                    // edge. bottom likewise mirrors top in the centred case and is the container
                    // bottom otherwise.
                    float right = this.getWidth() - centerX;
                    float bottom;
                    float top = centerY + 0;
                    float left = centerX + 0;
                    if (this.center) {

                        bottom = this.getHeight() - centerY;
                    } else {
                        bottom = this.getHeight() - padding;
                    }
                    RectF currentImageRect = new RectF(left, top, right, bottom);

                    // Draw price
                    canvas.save();
                    // The price TextView is rendered off-screen at its current size and pasted
                    // with its top-right corner on the image's top-right corner. The view must
                    // already have a nonzero width and height, since Bitmap.createBitmap rejects
                    // zero sizes.
                    if (_txtPrice != null) {
                        Bitmap bitmapText = Bitmap.createBitmap(_txtPrice.getWidth(), _txtPrice.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas txtCanvas = new Canvas(bitmapText);
                        _txtPrice.draw(txtCanvas);
                        canvas.drawBitmap(bitmapText, right - _txtPrice.getWidth(), top, null);
                    }

                    canvas.restore();
                    // The border goes on after the image and price, and the strip and icon after
                    // it, so later layers cover earlier ones.
                    this.drawBorder(canvas, currentImageRect);

                    if (_showSampleStrip) {
                        this.drawSampleStrip(canvas, currentImageRect);

                    }
                    this.drawEditIcon(canvas, currentImageRect);

                }
            } else {
                super.onDraw(canvas);
            }
        } catch (OutOfMemoryError e) {
            // Skip drawing when the bitmaps can't be allocated
        }
    }

    /**
     * The remove and restore setters clear each other, so at most one icon is requested at a time.
     */
    public void setShowRemoveIcon() {
        this._showRemoveIcon = true;
        this._showReStoreIcon = false;

    }

    public void setShowRestoreIcon() {
        this._showReStoreIcon = true;
        this._showRemoveIcon = false;

    }

    public void setDisableEditIcon() {
        this._showRemoveIcon = false;
        this._showReStoreIcon = false;

    }

    public void setShowSampleBar(boolean isShowSampleBar) {
        this._showSampleStrip = isShowSampleBar;
    }

    private void drawSampleStrip(final Canvas canvas, final RectF imageRect) {
        Resources res = getResources();
        Drawable sampleStrip = res.getDrawable(R.drawable.im_samplestrip);
        sampleStrip.setBounds(0, 0, sampleStrip.getIntrinsicWidth(), sampleStrip.getIntrinsicHeight());

        Bitmap bmSampleStrip = Bitmap.createBitmap(sampleStrip.getIntrinsicWidth(), sampleStrip.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas cSample = new Canvas(bmSampleStrip);
        sampleStrip.draw(cSample);
        // The strip overhangs the image's top-right corner by 2 px to the right and 2 px upward.
        canvas.drawBitmap(bmSampleStrip, (imageRect.right - sampleStrip.getIntrinsicWidth()) + 2, imageRect.top - 2,
                null);
    }

    private void drawEditIcon(final Canvas canvas, final RectF imageRect) {
        Resources res = getResources();
        // Remove is checked first, so it wins if both flags were somehow true.
        if (_showRemoveIcon) {
            Drawable iconRemove = res.getDrawable(R.drawable.ic_remove);
            iconRemove.setBounds(0, 0, iconRemove.getIntrinsicWidth(), iconRemove.getIntrinsicHeight());

            Bitmap bmIconRemove = Bitmap.createBitmap(iconRemove.getIntrinsicWidth(), iconRemove.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas cRemove = new Canvas(bmIconRemove);
            iconRemove.draw(cRemove);
            canvas.drawBitmap(bmIconRemove, imageRect.right - iconRemove.getIntrinsicWidth(), imageRect.top, null);
        } else if (_showReStoreIcon) {
            Drawable iconRestore = res.getDrawable(R.drawable.ic_restore);
            iconRestore.setBounds(0, 0, iconRestore.getIntrinsicWidth(), iconRestore.getIntrinsicHeight());

            Bitmap bmIconRestore = Bitmap.createBitmap(iconRestore.getIntrinsicWidth(), iconRestore.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas cRestore = new Canvas(bmIconRestore);
            iconRestore.draw(cRestore);
            canvas.drawBitmap(bmIconRestore, imageRect.right - iconRestore.getIntrinsicWidth(), imageRect.top, null);
        }

    }

    private void drawBorder(final Canvas canvas, final RectF imageRect) {

        Resources res = getResources();

        Paint paint = new Paint();
        paint.setStyle(Style.FILL);
        paint.setColor(Color.BLACK);

        int imageHeight;

        // Left border
        RectF leftBorder = new RectF(imageRect);

        Drawable imageBoderLeft = res.getDrawable(R.drawable.im_magazineleft);

        if (isSmall) {
            // Small views squeeze the left border to half its intrinsic width but still stretch it
            // over the full image height.
            leftBorder.right = leftBorder.left + (imageBoderLeft.getIntrinsicWidth() / 2);
        } else {
            leftBorder.right = leftBorder.left + imageBoderLeft.getIntrinsicWidth();
        }
        imageBoderLeft.setBounds(0, 0, (int) (leftBorder.width()), (int) (leftBorder.height()));

        Bitmap bitmapboderL = Bitmap.createBitmap((int) (leftBorder.width()), (int) (leftBorder.height()),
                Bitmap.Config.ARGB_8888);

        Canvas boderL = new Canvas(bitmapboderL);
        imageBoderLeft.draw(boderL);

        canvas.drawBitmap(bitmapboderL, leftBorder.left, leftBorder.top, null);

        // Bottom border

        RectF bottomBorder = new RectF(imageRect);
        Drawable imageBoderBottom = res.getDrawable(R.drawable.im_magazinebottom);

        if (isSmall) {
            imageHeight = (imageBoderBottom.getIntrinsicHeight() / 2);
        } else {
            imageHeight = imageBoderBottom.getIntrinsicHeight();
        }
        // The strip is centred on the image's bottom edge. With imageHeight 20 and bottom 300, it
        // spans 290 to 310. Odd heights lose a pixel to integer division.
        bottomBorder.top = bottomBorder.bottom - (imageHeight / 2);
        bottomBorder.bottom += (imageHeight / 2);
        imageBoderBottom.setBounds(0, 0, (int) (bottomBorder.width()), (int) (bottomBorder.height()));

        Bitmap bitmapboderB = Bitmap.createBitmap((int) (bottomBorder.width()), (int) (bottomBorder.height()),
                Bitmap.Config.ARGB_8888);

        Canvas boderB = new Canvas(bitmapboderB);
        imageBoderBottom.draw(boderB);

        canvas.drawBitmap(bitmapboderB, bottomBorder.left, bottomBorder.top, null);

        // Draw cutpaper

        if (_showBookmark) {
            // Loaded lazily on first use and then kept in the static field.
            if (_cutpaper == null) {
                _cutpaper = res.getDrawable(R.drawable.im_magazinepapercut);
            }
            int height;
            int width;
            if (isSmall) {
                width = (_cutpaper.getIntrinsicWidth() / 2);
                height = (_cutpaper.getIntrinsicHeight() / 2);
            } else {
                width = _cutpaper.getIntrinsicWidth();
                height = _cutpaper.getIntrinsicHeight();
            }

            // This reuses the bottom-border rectangle, so the paper cut is anchored to the image's
            // right edge. With imageHeight 20, cut height 30 and image bottom 300, top becomes
            // 290-30 = 260 and bottom 310-20 = 290. The cut therefore sits directly above the
            // bottom strip.
            bottomBorder.left = bottomBorder.right - width;
            bottomBorder.top = bottomBorder.top - height;
            bottomBorder.bottom -= imageHeight;

            _cutpaper.setBounds(0, 0, (int) (bottomBorder.width()), (int) (bottomBorder.height()));

            Bitmap bitmapcutpaper = Bitmap.createBitmap((int) (bottomBorder.width()), (int) (bottomBorder.height()),
                    Bitmap.Config.ARGB_8888);

            Canvas cCutpaper = new Canvas(bitmapcutpaper);
            _cutpaper.draw(cCutpaper);
            canvas.drawBitmap(bitmapcutpaper, bottomBorder.left, bottomBorder.top, null);
        }

    }

    /**
     * Builds an outer blur of the bitmap's alpha channel with radius _shadowWidth. It is drawn
     * shifted up and left by that radius at alpha 150 of 255, so the glow surrounds the image
     * drawn at (x, y).
     */
    private void drawShadow(final Canvas canvas, final Bitmap originalBitmap, final float x, final float y) {
        BlurMaskFilter blurFilter = new BlurMaskFilter(_shadowWidth, BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setMaskFilter(blurFilter);

        int[] offsetXY = new int[2];
        // The offsets extractAlpha reports are not used; the fixed _shadowWidth shift is used
        // instead.
        Bitmap shadowImage = originalBitmap.extractAlpha(shadowPaint, offsetXY);

        Paint paint = new Paint();
        paint.setAlpha(150);

        canvas.drawBitmap(shadowImage, x - _shadowWidth, y - _shadowWidth, paint);
    }

    /**
     * Like the other flag setters, this does not invalidate, so the bookmark appears on the next
     * redraw.
     */
    public void setShowBookmark(boolean showBookmark) {
        this._showBookmark = showBookmark;
    }

    private void drawPrice(Canvas canvas, float imageRight, float imageTop) {
        int bgwidth = _bgPrice.getIntrinsicWidth();
        int bgheight = _bgPrice.getIntrinsicHeight();

        _bgPrice.setBounds(0, 0, bgwidth, bgheight);

        Bitmap bitmapBgPrice = Bitmap.createBitmap(bgwidth, bgheight, Bitmap.Config.ARGB_8888);

        Canvas bg = new Canvas(bitmapBgPrice);
        _bgPrice.draw(bg);

        // The price background's top-right corner is aligned with the image's top-right corner.
        canvas.drawBitmap(bitmapBgPrice, imageRight - bgwidth, imageTop, null);

        Paint paint = new Paint();
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setTextSize(14);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.BLACK);

        Rect rect = new Rect();
        int i = bgwidth / 2;

        int margintextX = 10;
        int x = (int) (imageRight - bgwidth) + margintextX;
        int marginTextY = 5;
        int bgCenterY = bgheight / 2;
        // With a background 40 high, bgCenterY is 20, so y = imageTop + 20 + 10 - 5 = imageTop +
        // 25.
        int y = (int) imageTop + bgCenterY + bgCenterY / 2 - marginTextY;
        canvas.rotate(-45f, x + rect.exactCenterX(), y + rect.exactCenterY());

    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        this._bm = bm;
        this.invalidate();
    }

    public void setPrice(final TextView txtPrice) {
        // Only the reference is kept, and the view is redrawn into this one on every onDraw, so
        // later text changes show up on the next draw.
        _txtPrice = txtPrice;
    }

    /**
     * One-way: nothing shown here switches back to bottom alignment.
     */
    public void setCenter() {
        this.center = true;
    }

    private int[] calculateFitSize(final int imagewidth, final int imageheight, final int containerWidth,
                                   final int containerHeight) {
        int[] widthheight = new int[2];
        // Comparing cross products avoids float division: a wider-than-container aspect fills the
        // width, otherwise the height. For a 400x600 image in 200x200, 80000 > 120000 is false, so
        // the height becomes 200 and the width 200*400/600 = 133.
        if (imagewidth * containerHeight > imageheight * containerWidth) {
            widthheight[0] = containerWidth;
            widthheight[1] = (widthheight[0] * imageheight) / imagewidth;
        } else {
            widthheight[1] = containerHeight;
            widthheight[0] = (widthheight[1] * imagewidth) / imageheight;
        }
        return widthheight;

    }
}
