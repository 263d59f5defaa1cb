/*
 * On a new thread, reads and decrypts the file at the path and decodes it into a bitmap. It posts
 * the bitmap wrapped in a DrawableInfo with its width and height. Any failure, including bytes
 * that are not an image, posts a failure with the exception's message.
 */
package com.melnevex.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.melnevex.Utils;
import com.melnevex.data.ui.DrawableInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;

/**
 * Reads, decrypts and decodes a page file off the UI thread: about screen size, or full size when
 * isFull is set.
 */
public class ObDrawableRequestContext extends ObRequestContext<DrawableInfo> {

	private String _path;
	private boolean _isFull;

	public ObDrawableRequestContext(String path, boolean isFull) {
		_path = path;
		_isFull = isFull;
	}

	@Override
	protected void startCore(Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = Utils.decrypt(Utils.readAllByte(new File(_path)));
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Sampling is skipped for full-size loads and while the display size is still
					// unknown.
					if (!_isFull && ConfiguationDevice._displayWidth > 0 && ConfiguationDevice._displayHiegh > 0) {
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(data, 0, data.length, options);
						// The smaller of the two ratios is used, so the image stays at least
						// screen size in one direction. For example, 3000x2000 on a 1000x800
						// display gives min(3, 2) = 2, which decodes to 1500x1000.
						options.inSampleSize = Math.max(1, Math.min(options.outWidth / ConfiguationDevice._displayWidth,
								options.outHeight / ConfiguationDevice._displayHiegh));
						options.inJustDecodeBounds = false;
					}
					Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					// decodeByteArray returns null for data it cannot decode.
					if (bm == null) {
						throw new IllegalArgumentException("not an image: " + _path);
					}
					postResult(ObRequestResult.succes(new DrawableInfo(bm.getWidth(), bm.getHeight(),
							new BitmapDrawable(_context.getResources(), bm), bm), _path));
				} catch (Exception e) {
					postResult(ObRequestResult.<DrawableInfo>fail(e.getMessage()));
				}
			}
		}).start();
	}

	@Override
	protected void cancelCore() {
	}
}
