// Stand-in for the Play expansion downloader service: runs in-process, and Google Play's licence check always refuses.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service
{
	private Messenger mClientMessenger;
	private int mFlags;
	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				mClientMessenger = (Messenger)msg.obj;
				checkLicence();
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				sendState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				checkLicence();
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				mFlags = msg.arg1;
				break;
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent)
	{
		return mServiceMessenger.getBinder();
	}

	private void checkLicence()
	{
		Log.w("DownloaderService", "licence check refused: key " + getPublicKey() + ", salt of " + getSALT().length + " bytes, alarm receiver " + getAlarmReceiverClassName());
		// Every licence check fails without asking Google Play, so this stub never downloads an
		// expansion file; the library checks the licence and then downloads.
		sendState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private void sendState(int state)
	{
		try
		{
			mClientMessenger.send(Message.obtain(null, state));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
}
