// Stand-in for the OpenFeint game centre: calls succeed only after initialize.
package com.openfeint.api;

import android.content.Context;
import android.util.Log;

public class OpenFeint
{
	public interface Callback
	{
		void onResult(boolean success);
	}

	private static volatile boolean mInitialized = false;

	public static void initialize(Context context, OpenFeintSettings settings)
	{
		Log.i("OpenFeint", "initialize " + settings.name + " " + settings.key + " " + settings.secret + " " + settings.id);
		mInitialized = true;
	}

	public static boolean isInitialized()
	{
		return mInitialized;
	}
}
