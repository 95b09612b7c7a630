// Stand-in for the Flurry analytics SDK: records and logs what it is handed; rewards only from addReward.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent
{
	private static final String LOG_TAG = "FlurryAgent";
	// Each reward is {time, amount}.
	private static final List<long[]> mRewards = new ArrayList<long[]>();

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(LOG_TAG, "start session " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i(LOG_TAG, "end session");
	}

	public static void logEvent(String name, Map<String, String> params, boolean timed)
	{
		Log.i(LOG_TAG, "event " + name + " " + params + (timed ? " timed" : ""));
	}

	public static void endTimedEvent(String name)
	{
		Log.i(LOG_TAG, "end timed event " + name);
	}

	public static void openCatalog(Context context, String hook)
	{
		// This only logs the hook; the SDK shows its offer catalogue.
		Log.i(LOG_TAG, "offers: " + hook);
	}

	public static synchronized void addReward(long amount)
	{
		mRewards.add(new long[] { System.currentTimeMillis(), amount });
	}

	public static synchronized List<Long> getRewards(long sinceMillis)
	{
		List<Long> rewards = new ArrayList<Long>();
		for(long[] reward : mRewards)
			if(reward[0] >= sinceMillis)
				rewards.add(reward[1]);
		return rewards;
	}
}
