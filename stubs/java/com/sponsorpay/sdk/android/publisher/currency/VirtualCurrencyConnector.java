// Stand-in for the SponsorPay SDK's currency connector: no coins unless a test set a delta with setDeltaOfCoins; an error without a security token.
package com.sponsorpay.sdk.android.publisher.currency;

import android.content.Context;
import com.sponsorpay.sdk.android.HostInfo;

public class VirtualCurrencyConnector
{
	public interface Listener
	{
		void onDeltaOfCoinsReceived(String currencyName, double delta);

		void onDeltaOfCoinsError();
	}

	private static double mDeltaOfCoins;
	private Listener mListener;
	private String mSecurityToken;

	public VirtualCurrencyConnector(Context context, String userId, Listener listener, HostInfo hostInfo, String securityToken)
	{
		mListener = listener;
		mSecurityToken = securityToken;
	}

	public static synchronized void setDeltaOfCoins(double delta)
	{
		mDeltaOfCoins = delta;
	}

	// The coins earned since the last fetch. The server's answer is signed with the security token,
	// so without one it cannot be verified.
	public void fetchDeltaOfCoins()
	{
		if (mSecurityToken == null || mSecurityToken.length() == 0)
		{
			mListener.onDeltaOfCoinsError();
			return;
		}
		double delta;
		synchronized (VirtualCurrencyConnector.class)
		{
			delta = mDeltaOfCoins;
			mDeltaOfCoins = 0;
		}
		mListener.onDeltaOfCoinsReceived("coins", delta);
	}
}
