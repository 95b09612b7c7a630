// Stand-in for the SponsorPay SDK's currency connector: no coins unless a test set a delta with setDeltaOfCoins.
package com.sponsorpay.sdk.android.publisher.currency;

import android.content.Context;

public class VirtualCurrencyConnector
{
	public interface Listener
	{
		void onDeltaOfCoinsReceived(String currencyName, double delta);

		void onDeltaOfCoinsError();
	}

	private static double mDeltaOfCoins;
	private Listener mListener;

	public VirtualCurrencyConnector(Context context, String userId, Listener listener)
	{
		mListener = listener;
	}

	public static synchronized void setDeltaOfCoins(double delta)
	{
		mDeltaOfCoins = delta;
	}

	// The coins earned since the last fetch.
	public void fetchDeltaOfCoins()
	{
		double delta;
		synchronized (VirtualCurrencyConnector.class)
		{
			delta = mDeltaOfCoins;
			mDeltaOfCoins = 0;
		}
		mListener.onDeltaOfCoinsReceived("coins", delta);
	}
}
