// Stand-in for OpenFeint's dashboard: logs which page it opens.
package com.openfeint.api.ui;

import android.util.Log;

public class Dashboard
{
	private static final String LOG_TAG = "Dashboard";

	public static void open()
	{
		Log.i(LOG_TAG, "open dashboard");
	}

	public static void openLeaderboards()
	{
		Log.i(LOG_TAG, "open leaderboards");
	}

	public static void openAchievements()
	{
		Log.i(LOG_TAG, "open achievements");
	}
}
