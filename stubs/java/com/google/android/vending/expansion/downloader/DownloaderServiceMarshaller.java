// Stand-in for the Play expansion downloader's service proxy: sends each request as a Message to the service.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;

public class DownloaderServiceMarshaller
{
	public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	public static final int MSG_REQUEST_CLIENT_UPDATE = 4;

	public static IDownloaderService CreateProxy(final Messenger service)
	{
		return new IDownloaderService()
		{
			private void send(int what, int arg, Object obj)
			{
				try
				{
					// Flags go in arg1 and the client messenger in obj, not in a Bundle as in the
					// library.
					service.send(Message.obtain(null, what, arg, 0, obj));
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}

			public void requestPauseDownload()
			{
				send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
			}

			public void requestContinueDownload()
			{
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			public void setDownloadFlags(int flags)
			{
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			public void onClientUpdated(Messenger clientMessenger)
			{
				send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}
		};
	}
}
