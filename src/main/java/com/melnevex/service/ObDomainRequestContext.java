package com.melnevex.service;

import android.os.Handler;

import com.melnevex.Utils;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * A request that also reports items as they are ready. Updates are delivered on the thread that
 * called start, in order with the result, and not after a cancel.
 */
public class ObDomainRequestContext<E> extends ObRequestContext<E> {
	private Handler _updateHandler;
	private ObDomainUpdateRequestListener<E> _updateListener;

	@Override
	protected void startCore(Handler handler) {
		_updateHandler = handler;
	}

	@Override
	protected void cancelCore() {
	}

	public void setUpdateListener(ObDomainUpdateRequestListener<E> listener) {
		_updateListener = listener;
		setListener(listener);
	}

	protected void postUpdateInfo(final E data, final UpdateKind.Action action) {
		post(new Runnable() {
			@Override
			public void run() {
				_updateListener.requestitemDidUpdate(data, action);
			}
		});
	}

	protected void postUpdateProgress(final int percent) {
		post(new Runnable() {
			@Override
			public void run() {
				_updateListener.updateProgressValue(percent);
			}
		});
	}

	private void post(final Runnable update) {
		if (_updateListener == null || _updateHandler == null) {
			return;
		}
		// A plain message would be taken for a result by ObRequestContext's callback.
		_updateHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isRequesting()) {
					update.run();
				}
			}
		});
	}

	/**
	 * Keeps {"d": value} encrypted in <app root>/<userName>/<fileName>, where a domain reads it.
	 */
	protected static void writeCache(String userName, String fileName, Object value) {
		try {
			JSONObject json = new JSONObject();
			json.put("d", value);
			File pathUser = new File(ConfiguationDevice.getAppRootFile(), userName);
			pathUser.mkdir();
			FileOutputStream fos = new FileOutputStream(new File(pathUser, fileName));
			try {
				fos.write(Utils.encrypt(json.toString().getBytes("UTF-8")));
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
