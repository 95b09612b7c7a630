// Stand-in for the SponsorPay SDK's host info: keeps the overridden app id.
package com.sponsorpay.sdk.android;

import android.content.Context;

public class HostInfo
{
	private String mOverriddenAppId;

	public HostInfo(Context context)
	{
	}

	public void setOverriddenAppId(String appId)
	{
		mOverriddenAppId = appId;
	}
}
