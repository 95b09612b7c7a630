/*
 * Passes each reward Flurry reports for the install time to the view, then signals completion
 * once, even with none.
 */
package com.welberex;

import com.flurry.android.FlurryAgent;

public class FlurryRewardAPI
{
	private GameView mView;

	public FlurryRewardAPI(GameView view)
	{
		mView = view;
	}

	public void RequestRewards(long installTime)
	{
		for(long reward : FlurryAgent.getRewards(installTime))
			mView.nativeOnReward(reward);
		mView.nativeOnRewardComplete();
	}
}
