/*
 * Template base for shop pages: each public start, stop and refresh method delegates to an
 * abstract core hook. startService checks ConfiguationDevice.isOnline each time it is called and
 * takes the online path or the local-only path.
 */
package com.melnevex.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.melnevex.property.ConfiguationDevice;

abstract class BaseShopView extends LinearLayout
{
	public BaseShopView(Context context)
	{
		super(context);
	}

	public void startService()
	{
		if (ConfiguationDevice.isOnline(getContext()))
		{
			System.out.println("online");
			startCoreService();
		}
		else
		{
			System.out.println("offline");
			// Offline, this falls back to the same local path that callers can invoke directly
			// through startLocalService.
			startLocalService();
		}
	}

	public void startLocalService()
	{
		startCoreLocalService();
	}

	public void stopService()
	{
		stopCoreService();
	}

	public void refresh()
	{
		refreshCore();
	}

	public void refreshUserData()
	{
		refreshUserDataCore();
	}

	protected abstract void refreshCore();

	protected abstract void startCoreService();

	protected abstract void stopCoreService();

	protected abstract void refreshUserDataCore();

	protected abstract void startCoreLocalService();
}
