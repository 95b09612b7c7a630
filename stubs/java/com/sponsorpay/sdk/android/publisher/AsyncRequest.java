// Stand-in for the SponsorPay SDK's request task: a real HTTP GET in an AsyncTask.
package com.sponsorpay.sdk.android.publisher;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncRequest extends AsyncTask<Void, Void, Void>
{
	public interface AsyncRequestResultListener
	{
		void onAsyncRequestComplete(AsyncRequest request);
	}

	private String mUrl;
	private AsyncRequestResultListener mListener;
	private int mHttpStatusCode;
	private boolean mRequestThrewError;
	private String mResponseBody;

	public AsyncRequest(String url, AsyncRequestResultListener listener)
	{
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			mHttpStatusCode = connection.getResponseCode();
			InputStream body = hasSucessfulStatusCode() ? connection.getInputStream() : connection.getErrorStream();
			if (body != null)
				mResponseBody = new String(body.readAllBytes(), "UTF-8");
			connection.disconnect();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			mRequestThrewError = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		mListener.onAsyncRequestComplete(this);
	}

	public int getHttpStatusCode()
	{
		return mHttpStatusCode;
	}

	public boolean didRequestThrowError()
	{
		return mRequestThrewError;
	}

	public String getResponseBody()
	{
		return mResponseBody;
	}

	public boolean hasSucessfulStatusCode()
	{
		return mHttpStatusCode >= 200 && mHttpStatusCode < 300;
	}
}
