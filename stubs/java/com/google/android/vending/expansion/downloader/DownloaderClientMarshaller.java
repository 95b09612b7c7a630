// Stand-in for the Play expansion downloader's client side: starts the service and connects to it in-process.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws PackageManager.NameNotFoundException
	{
		// The service is always started and a licence check is always asked for; the library first
		// checks whether a download is needed.
		context.startService(new Intent(context, serviceClass));
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		return new IStub()
		{
			private Messenger mServiceMessenger;
			private boolean mConnected;
			// A message holding a progress report is a progress; any other carries the new state in what.
			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					if (!mConnected)
						return;
					if (msg.obj instanceof DownloadProgressInfo)
						client.onDownloadProgress((DownloadProgressInfo)msg.obj);
					else
						client.onDownloadStateChanged(msg.what);
				}
			});

			public Messenger getMessenger()
			{
				return mMessenger;
			}

			public void connect(Context c)
			{
				try
				{
					// Instead of binding through the system as the library does, this creates the
					// service class with its no-argument constructor and calls onBind(null), with
					// no onCreate and no Context.
					if (mServiceMessenger == null)
						mServiceMessenger = new Messenger(((Service)serviceClass.getConstructor().newInstance()).onBind(null));
					mConnected = true;
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						public void run()
						{
							if (mConnected)
								client.onServiceConnected(mServiceMessenger);
						}
					});
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}

			public void disconnect(Context c)
			{
				mConnected = false;
			}
		};
	}
}
