// Stand-in for the Play expansion downloader's client interface.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient
{
	/**
	 * Only six states here; the Play downloader library defines more, with other values.
	 */
	int STATE_COMPLETED = 1;
	int STATE_PAUSED_BY_REQUEST = 2;
	int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 3;
	int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 4;
	int STATE_FAILED_UNLICENSED = 5;
	int STATE_FAILED = 6;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
