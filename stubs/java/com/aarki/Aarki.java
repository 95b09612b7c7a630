// Stand-in for the Aarki offers SDK: logs; no reward unless a test set one with setReward.
package com.aarki;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Aarki
{
	public interface RewardListener
	{
		void onFinished(String placement, int reward);
	}

	private static final Map<String, Integer> mRewards = new HashMap<String, Integer>();

	public static void showOffers(Activity activity, String placement)
	{
		Log.i("Aarki", "offers: " + placement);
	}

	public static void requestRewards(Context context, String placement, RewardListener listener)
	{
		Integer reward;
		synchronized(mRewards)
		{
			// Only a reward set with setReward comes back, and only once; the real SDK gets
			// rewards from Aarki's servers.
			reward = mRewards.remove(placement);
		}
		listener.onFinished(placement, reward == null ? 0 : reward);
	}

	public static void setReward(String placement, int reward)
	{
		synchronized(mRewards)
		{
			mRewards.put(placement, reward);
		}
	}
}
