/*
 * Wraps OpenFeint dashboard, achievement and score calls. Both submit methods report the outcome
 * back to the given GameView through its native callbacks once OpenFeint answers.
 */
package com.welberex;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

public class OpenFeintAPI
{
	public void ShowDashboard(int winID)
	{
		// 1 opens leaderboards, 2 opens achievements, and any other id opens the main dashboard.
		switch(winID)
		{
		case 1:
			Dashboard.openLeaderboards();
			break;
		case 2:
			Dashboard.openAchievements();
			break;
		default:
			Dashboard.open();
		}
	}

	public void SubmitAchievement(final String id, final GameView view)
	{
		// The id is final so the callback can hand it back together with the result.
		new Achievement(id).unlock(new OpenFeint.Callback()
		{
			public void onResult(boolean success)
			{
				view.nativeOnSubmitAchievement(id, success);
			}
		});
	}

	public void SubmitHighscore(final int score, final String leaderboardID, final GameView view)
	{
		new Score(score).submitTo(new Leaderboard(leaderboardID), new OpenFeint.Callback()
		{
			public void onResult(boolean success)
			{
				view.nativeOnSubmitHighscore(score, leaderboardID, success);
			}
		});
	}
}
