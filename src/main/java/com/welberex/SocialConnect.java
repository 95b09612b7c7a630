/*
 * Handles Twitter OAuth and posting through twitter4j. TweetAuthorize gets a request token, keeps
 * it in mRequestToken and opens the authorization page in a browser. CompleteAuthorization later
 * trades that same token, plus the callback's verifier, for an access token stored in the private
 * "twitter" preferences. IsTweetAuthValid, TwitterSendMessage and Twitter_Logout then work only
 * from those stored values, so TweetAuthorize must run before CompleteAuthorization on the same
 * instance.
 */
package com.welberex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Properties;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.PropertyConfiguration;

public class SocialConnect
{
	/**
	 * The authorization page redirects here after login; Test.onNewIntent matches this scheme to
	 * finish authorization.
	 */
	private static final String CALLBACK_URL = "straysouls://twitter";
	private Activity mActivity;
	private SharedPreferences mPreferences;
	/**
	 * Set by TweetAuthorize and read by CompleteAuthorization; it is null until the first
	 * authorization attempt.
	 */
	private RequestToken mRequestToken = null;

	public SocialConnect(Activity activity)
	{
		mActivity = activity;
		mPreferences = activity.getSharedPreferences("twitter", Context.MODE_PRIVATE);
	}

	// A new instance each time (one holds one token), configured from the twitter4j.* system properties as they
	// are now (TwitterFactory() would read them only once).
	private Twitter createTwitter()
	{
		Properties properties = new Properties();
		// Example: the system property twitter4j.debug becomes debug in the configuration.
		for (String name : System.getProperties().stringPropertyNames())
			if (name.startsWith("twitter4j."))
				properties.setProperty(name.substring("twitter4j.".length()), System.getProperty(name));
		Twitter twitter = new TwitterFactory(new PropertyConfiguration(properties)).getInstance();
		twitter.setOAuthConsumer(mActivity.getString(R.string.twitter_consumer_key), mActivity.getString(R.string.twitter_consumer_secret));
		return twitter;
	}

	public boolean IsTweetAuthValid()
	{
		// Valid here only means an access token was stored once; it is not checked against the
		// server.
		return mPreferences.contains("token");
	}

	public void Twitter_Logout()
	{
		// commit writes synchronously, so the stored token is gone before this returns.
		mPreferences.edit().remove("token").remove("secret").commit();
	}

	public String TweetAuthorize()
	{
		try
		{
			mRequestToken = createTwitter().getOAuthRequestToken(CALLBACK_URL);
			String url = mRequestToken.getAuthorizationURL();
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return url;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		// Null tells the caller that no authorization page was opened.
		return null;
	}

	// Called with the callback straysouls://twitter?oauth_token=...&oauth_verifier=..., off the UI thread.
	public void CompleteAuthorization(Uri callback)
	{
		try
		{
			AccessToken token = createTwitter().getOAuthAccessToken(mRequestToken, callback.getQueryParameter("oauth_verifier"));
			// The token is stored only after the exchange succeeds, so a failure leaves any
			// earlier values in place.
			mPreferences.edit().putString("token", token.getToken()).putString("secret", token.getTokenSecret()).commit();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	public int TwitterSendMessage(String text)
	{
		if (!IsTweetAuthValid())
			return 401;
		Twitter twitter = createTwitter();
		twitter.setOAuthAccessToken(new AccessToken(mPreferences.getString("token", null), mPreferences.getString("secret", null)));
		try
		{
			twitter.updateStatus(text);
			// 0 means the status was posted; on failure the HTTP status code from twitter4j is
			// returned.
			return 0;
		}
		catch (TwitterException e)
		{
			e.printStackTrace();
			return e.getStatusCode();
		}
	}
}
