package com.welberex.sponsorpay;

import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.welberex.GameView;

public class CurrencyListener implements VirtualCurrencyConnector.Listener
{
	private GameView mGameView;

	// appId is not needed: the engine is told only the currency name and the delta.
	public CurrencyListener(String appId, GameView gameView)
	{
		mGameView = gameView;
	}

	public void onDeltaOfCoinsReceived(String currencyName, double delta)
	{
		mGameView.nativeOnSponsorpayCurrency(0, currencyName, delta);
	}

	public void onDeltaOfCoinsError()
	{
		mGameView.nativeOnSponsorpayCurrency(1, null, 0);
	}
}
