// Stand-in for OpenFeint's score: submitted only after OpenFeint.initialize.
package com.openfeint.api.resource;

import android.util.Log;

import com.openfeint.api.OpenFeint;

public class Score
{
	private final long mValue;

	public Score(long value)
	{
		mValue = value;
	}

	public void submitTo(Leaderboard leaderboard, OpenFeint.Callback callback)
	{
		Log.i("OpenFeint", "submit score " + mValue + " to " + leaderboard.mId);
		// This succeeds only if initialize ran, and nothing is sent.
		callback.onResult(OpenFeint.isInitialized());
	}
}
