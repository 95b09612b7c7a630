// Stand-in for the in-app billing service: nothing is paid unless a test marked it with setPaid.
package com.android.vending.billing;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingService
{
	public interface Listener
	{
		void onPurchased(String productId, String orderId);
		void onPurchaseError(String productId, String reason);
		void onRestoreFinished();
	}

	private static final Set<String> mPaid = new HashSet<String>();
	private Listener mListener;

	public BillingService(Context context, String billingType, Listener listener)
	{
		Log.i("BillingService", "billing " + billingType);
		mListener = listener;
	}

	public static synchronized void setPaid(String productId)
	{
		mPaid.add(productId);
	}

	private static synchronized boolean isPaid(String productId)
	{
		return mPaid.contains(productId);
	}

	public boolean requestPurchase(String productId)
	{
		// Whether a product is paid depends on setPaid alone, and the listener is called at once
		// with a random order id; Google Play billing asks the store.
		if(isPaid(productId))
			mListener.onPurchased(productId, UUID.randomUUID().toString());
		else
			mListener.onPurchaseError(productId, "unpaid");
		return true;
	}

	public void restoreTransactions()
	{
		List<String> paid;
		synchronized(BillingService.class)
		{
			paid = new ArrayList<String>(mPaid);
		}
		for(String productId : paid)
			mListener.onPurchased(productId, UUID.randomUUID().toString());
		mListener.onRestoreFinished();
	}
}
