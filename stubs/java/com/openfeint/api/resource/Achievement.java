// Stand-in for OpenFeint's achievement: unlocks only after OpenFeint.initialize.
package com.openfeint.api.resource;

import android.util.Log;

import com.openfeint.api.OpenFeint;

public class Achievement
{
	private final String mId;

	public Achievement(String id)
	{
		mId = id;
	}

	public void unlock(OpenFeint.Callback callback)
	{
		Log.i("OpenFeint", "unlock achievement " + mId);
		callback.onResult(OpenFeint.isInitialized());
	}
}
