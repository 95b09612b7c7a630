/*
 * On any broadcast, asks the expansion downloader to start OBBDownloaderService if downloading is
 * still needed. It hands the downloader a pending intent for the app's launch activity.
 */
package com.welberex.obb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * The downloader's alarm receiver: restarts the download service.
 */
public class OBBBroadcastReciever extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// FLAG_UPDATE_CURRENT reuses an existing pending intent and replaces its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		try
		{
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent, OBBDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
