// Stand-in for OpenFeint's leaderboard: names the board a score goes to.
package com.openfeint.api.resource;

public class Leaderboard
{
	final String mId;

	public Leaderboard(String id)
	{
		mId = id;
	}
}
