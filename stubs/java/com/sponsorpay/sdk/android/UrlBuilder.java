// Stand-in for the SponsorPay SDK's url builder: appid, uid, the extra keys sorted, a SHA-1 signature.
package com.sponsorpay.sdk.android;

import com.sponsorpay.sdk.android.credentials.SPCredentials;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class UrlBuilder
{
	private String mBaseUrl;
	private SPCredentials mCredentials;
	private Map<String, String> mExtraKeysValues = new TreeMap<String, String>();

	public static Map<String, String> mapKeysToValues(String[] keys, String[] values)
	{
		Map<String, String> keysValues = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i++)
			keysValues.put(keys[i], values[i]);
		return keysValues;
	}

	public static UrlBuilder newBuilder(String baseUrl, SPCredentials credentials)
	{
		UrlBuilder builder = new UrlBuilder();
		builder.mBaseUrl = baseUrl;
		builder.mCredentials = credentials;
		return builder;
	}

	public UrlBuilder addExtraKeysValues(Map<String, String> keysValues)
	{
		mExtraKeysValues.putAll(keysValues);
		return this;
	}

	// signature = SHA-1 hex of (the query as written in the url + "&" + secret key), UTF-8
	public String buildUrl()
	{
		try
		{
			// Only appid, uid and the extra pairs go into the query; the SDK's builder also adds
			// device and version parameters.
			StringBuilder query = new StringBuilder("appid=").append(URLEncoder.encode(mCredentials.getAppId(), "UTF-8"))
				.append("&uid=").append(URLEncoder.encode(mCredentials.getUserId(), "UTF-8"));
			for (Map.Entry<String, String> entry : mExtraKeysValues.entrySet())
				query.append('&').append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((query + "&" + mCredentials.getSecretKey()).getBytes("UTF-8"));
			return mBaseUrl + query + "&signature=" + String.format("%040x", new BigInteger(1, digest));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
