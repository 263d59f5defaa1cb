/*
 * Keeps app-wide device and session state in static fields and prepares storage folders on
 * external storage. The static initializer runs on first use of the class, creating the root
 * folder with a .nomedia marker and an App subfolder, then building the per-app folder path from
 * APPCODE. Display size, orientation, login and screen flags are read and written through static
 * accessors, and isOnline checks the active network.
 */
package com.melnevex.property;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ConfiguationDevice {
	public static final double RATIOIMAGE = 1.2837;
	public static int _displayWidth = 0;
	public static int _displayHiegh = 0;
	public static boolean _logon = false;
	public static boolean _libopening = false;
	public static boolean _shownavigatebar = true;
	public static boolean _lanchSplash = true;
	public static boolean _vertical = false;
	public static int SCREEN_PORTRAIT = 0;
	public static int SCREEN_LANDSCAPE = 1;
	public static boolean isRestored = false;
	private static File _rootFile;
	private static File _rootApp;

	public static final String _paymentserviceurl = "http://203.0.113.41:8123/Service.asmx/";
	public static final String _serviceurl = "http://service2.ebookshelf.example/bookservice.asmx/";
	public static final String APPCODE = "YOUR_APP_CODE";
	public static String _machineID; // ID machine phone.

	/*
	 * Storage folders.
	 */
	static {
		// Order matters: getAppFolder reads _rootFile through getRootFile, so the root must be
		// assigned first or the App folder path would have no root parent.
		_rootFile = setRootPath();
		_rootApp = new File(getAppFolder(), APPCODE);
	}

	private static File setRootPath() {
		File rootFile = new File(Environment.getExternalStorageDirectory(),
				"ebookshelf");
		if (!rootFile.exists()) {
			rootFile.mkdir();
		}

		// Set no media
		File nomedia = new File(rootFile, ".nomedia");
		// A .nomedia file makes the Android media scanner skip this folder; a failure to create it
		// is only printed, not rethrown.
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return rootFile;
	}

	public static File getRootFile() {
		return _rootFile;
	}

	private static File getAppFolder() {
		File appDir = new File(getRootFile(), "App");
		if (!appDir.exists()) {
			appDir.mkdir();
		}

		return appDir;
	}

	public static File getAppRootFile() {
		// The initializer only builds this path without creating the folder, so it is created here
		// with mkdirs, including after it was removed.
		if (!_rootApp.exists())
			_rootApp.mkdirs();
		return _rootApp;
	}

	public static void setDisplaySize(int width, int heigh) {
		_displayWidth = width;
		_displayHiegh = heigh;
	}

	public static void setVertical(boolean vertical) {
		_vertical = vertical;
	}

	public static boolean isLogon() {
		return _logon;
	}

	public static void setLogon(boolean logon) {
		_logon = logon;
	}

	public static boolean isShowNavigateBar() {
		return _shownavigatebar;
	}

	public static void setShowNavigateBar(boolean show) {
		_shownavigatebar = show;
	}

	public static boolean isMyLibOpening() {
		return _libopening;
	}

	public static void setMyLibOpening(boolean ismylibrunning) {
		_libopening = ismylibrunning;
	}

	public static boolean isLanchSplash() {
		return _lanchSplash;
	}

	public static void setLanchSplash(boolean lanchsplah) {
		_lanchSplash = lanchsplah;
	}

	public static final double getRatioImage() {
		return RATIOIMAGE;
	}

	/**
	 * Returns the flag stored by setVertical.
	 */
	public static boolean isHorizontal() {
		return _vertical;
	}

	public static void setMachineID(String machineID) {
		_machineID = machineID;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as offline; a
		// network still connecting counts as online.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

}
