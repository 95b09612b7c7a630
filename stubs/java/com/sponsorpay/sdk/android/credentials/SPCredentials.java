// Stand-in for the SponsorPay SDK's credentials: app id, user id and secret key.
package com.sponsorpay.sdk.android.credentials;

import android.content.Context;

public class SPCredentials
{
	private String mAppId;
	private String mUserId;
	private String mSecretKey;

	public SPCredentials(String appId, String userId, String secretKey, Context context)
	{
		mAppId = appId;
		mUserId = userId;
		mSecretKey = secretKey;
	}

	public String getAppId()
	{
		return mAppId;
	}

	public String getUserId()
	{
		return mUserId;
	}

	public String getSecretKey()
	{
		return mSecretKey;
	}
}
