/*
 * Shows one preview spread of up to two page images, left and right, each with its own progress
 * bar and overlay image. The constructor inflates the layout and caches the child views in a
 * ViewHolder, and setInfo fills each side from the image loader's cache or asks the loader to
 * fetch the image. Two loadImage helpers decode a page either by reading and decrypting the whole
 * file or by subsampling it from disk, and always hand the result, possibly null, to a
 * BitmapLoaderListener. destoryView interrupts _imageThreadLoader if that thread is still running.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.Utils;
import com.melnevex.data.PageInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PreviewMagazineIssueItemView extends LinearLayout {
	private ViewHolder _holder;
	LinearLayout _layout;
	/**
	 * Only checked and interrupted in destoryView here.
	 */
	Thread _imageThreadLoader; 

	public PreviewMagazineIssueItemView(Context context) {
		super(context);
		LayoutInflater linflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linflater.inflate(R.layout.previewitem, this, true);
		// The views are looked up once, right after inflation, and reused by setInfo.
		if (_holder == null) {
			_holder = new ViewHolder();
			_holder._pageL = (ImageView) findViewById(R.id.imgpreview1);
			_holder._pageR = (ImageView) findViewById(R.id.imgpreview2);
			_holder._progressL = (ProgressBar) findViewById(R.id.progressBarL);
			_holder._progressR = (ProgressBar) findViewById(R.id.progressBarR);
			_holder._blockL = (ImageView) findViewById(R.id.imBlockL);
			_holder._blockR = (ImageView) findViewById(R.id.imBlockR);
		}
		setLongClickable(false);

	}

	/**
	 * A null page hides that side's overlay and spinner. A page with no file path keeps only the
	 * spinner, and on the cover spread the right overlay is never turned on. A cache miss leaves
	 * the spinner up while the loader fetches the image into the view.
	 */
	public void setInfo(PageInfo page1, PageInfo page2, ImageLoader mImageLoader, boolean isCover) {
		if (page1 != null) {
			final String filePath = page1.getFilePath();
			if (filePath == null) {
				_holder._progressL.setVisibility(View.VISIBLE);
			} else {
				_holder._progressL.setVisibility(View.VISIBLE);

				Bitmap bm = mImageLoader.getCache(filePath);
				_holder._blockL.setVisibility(View.VISIBLE);
				if (bm != null) {
					_holder._pageL.setImageBitmap(bm);
					
					_holder._progressL.setVisibility(View.GONE);
				} else {
					_holder._pageL.setImageBitmap(null);
					// The size is read from whichever side misses the cache first and is then
					// reused for both sides; a zero width is read again on the next miss.
					if (_holder.width == 0) {
						_holder.width = _holder._pageL.getLayoutParams().width;
						_holder.height = _holder._pageL.getLayoutParams().height;
					}
					mImageLoader.load(filePath, _holder._pageL,_holder.width, _holder.height, true);
				}
			}
		} else {
			_holder._blockL.setVisibility(View.GONE);
			_holder._progressL.setVisibility(View.GONE);
		}
		if (page2 != null) {
			final String filePath = page2.getFilePath();
			if (filePath == null) {
				_holder._progressR.setVisibility(View.VISIBLE);
			} else {
				_holder._progressR.setVisibility(View.VISIBLE);

				Bitmap bm = mImageLoader.getCache(filePath);
				if (!isCover) {
					_holder._blockR.setVisibility(View.VISIBLE);
				}
				if (bm != null) {
					_holder._pageR.setImageBitmap(bm);
					_holder._progressR.setVisibility(View.GONE);
				} else {
					_holder._pageR.setImageBitmap(null);
					if (_holder.width == 0) {
						_holder.width = _holder._pageR.getLayoutParams().width;
						_holder.height = _holder._pageR.getLayoutParams().height;
					}
					mImageLoader.load(filePath, _holder._pageR,_holder.width, _holder.height, true);
				}
			}
		} else {
			_holder._blockR.setVisibility(View.GONE);
			_holder._progressR.setVisibility(View.GONE);
		}
	}

	/**
	 * Fits the image inside the container while keeping its aspect ratio: a 400x600 image in
	 * 300x300 gives 120000 against 180000, so the height becomes 300 and the width 300*400/600 =
	 * 200. A zero image width or height would divide by zero.
	 */
	private int[] calculateFitSize(int imagewidth, int imageheight, int containerWidth, int containerHeight) {
		int[] widthheight = new int[2];
		if ((imagewidth * containerHeight) > (imageheight * containerWidth)) {
			widthheight[0] = containerWidth;
			widthheight[1] = widthheight[0] * imageheight / imagewidth;
		} else {
			widthheight[1] = containerHeight;
			widthheight[0] = widthheight[1] * imagewidth / imageheight;
		}

		return widthheight;
	}

	/**
	 * Any read, decrypt or decode failure is printed and yields a null bitmap, but the handler is
	 * called in every case.
	 */
	private void loadImage(String path, BitmapLoaderListener handler) {
		File f = new File(path);

		boolean isExist = f.exists();

		byte[] enData = null;
		try {
			enData = Utils.readAllByte(new File(path));
			enData = Utils.decrypt(enData);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bitmap bm = enData == null ? null : BitmapFactory.decodeByteArray(enData, 0, enData.length);
		handler.finish(bm);
	}

	private void loadImage(String path, int requestWidth, int requestHight, BitmapLoaderListener handler) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// This first pass reads only the bounds into options and returns no bitmap.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		int width_tmp = options.outWidth, height_tmp = options.outHeight;
		int scale = 1;
		// Halves while both halves still reach the requested size: 2000x1600 with a request of
		// 400x300 stops at a scale of 4, giving about 500x400.
		while (true) {
			if (width_tmp / 2 < requestWidth || height_tmp / 2 < requestHight)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
		sampleOptions.inSampleSize = scale;
		Bitmap bitmap3 = BitmapFactory.decodeFile(path, sampleOptions);
		handler.finish(bitmap3);

	}

	/**
	 * Called by the dialog when this spread leaves the stage, so a running loader thread gets
	 * interrupted.
	 */
	public void destoryView() {
		if(_imageThreadLoader != null && _imageThreadLoader.isAlive()){
			_imageThreadLoader.interrupt();
		}
	}

	static class ViewHolder {

		ImageView _pageL;
		ImageView _pageR;
		ProgressBar _progressL;
		ProgressBar _progressR;
		ImageView _blockL;
		ImageView _blockR;

		/**
		 * Zero until the first cache miss copies the page view's layout size.
		 */
		int width;
		int height;
	}

}
