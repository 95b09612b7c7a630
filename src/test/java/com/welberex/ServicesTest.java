package com.welberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import com.android.vending.billing.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.junit.Test;

public class ServicesTest extends GameTestBase
{
	@Test
	public void purchasesAnswerUnpaidUnlessPaidAndNamesComeFromTheEngine() throws Exception
	{
		GameView view = startGame();
		assertFalse(view.RequestPurchase("sword"));
		view.EnableInAppPurchases();
		assertTrue(view.RequestPurchase("sword"));
		assertTrue(engineGot("nativeOnPurchaseError(sword, unpaid)"));
		BillingService.setPaid("shield");
		view.RequestPurchase("shield");
		assertTrue(engineGot("nativeOnPurchase(0, shield, 1, "));
		assertEquals("axe", view.GetPurchaseNameById("axe"));
		assertTrue(engineGot("nativeGetPurchaseNameById(axe)"));
	}

	@Test
	public void restoreReportsEachPaidProductThenTheResponse() throws Exception
	{
		GameView view = startGame();
		BillingService.setPaid("bow");
		assertFalse(view.RestorePurchase());
		view.EnableInAppPurchases();
		assertTrue(view.RestorePurchase());
		java.util.List<String> calls = engine();
		assertEquals("nativeOnRestoreTransactionResponse(0)", calls.get(calls.size() - 1));
		assertTrue(engineGot("nativeOnPurchase(0, bow, 1, ") && calls.get(calls.size() - 2).startsWith("nativeOnPurchase(0, "));
	}

	@Test
	public void openFeintAchievementsScoresAndDashboard() throws Exception
	{
		GameView view = startGame();
		view.EnableGameCenterAPI(1);
		assertTrue(logged("OpenFeint", "YOUR_OPENFEINT_GAME_NAME"));
		view.SubmitAchievement(0, "a1");
		view.SubmitHighscore(1, 100, "lb");
		assertTrue(engineGot("nativeOnSubmitAchievement(a1, true)") && engineGot("nativeOnSubmitHighscore(100, lb, true)"));
		view.ShowDashboard(0, 1);
		view.ShowDashboard(0, 2);
		view.ShowDashboard(1, 0);
		assertTrue(logged("Dashboard", "leaderboards") && logged("Dashboard", "achievements") && logged("Dashboard", "dashboard"));
	}

	public static class AmazonActivity extends com.welberex.straysouls.StraySoulsActivity
	{
		@Override
		protected String getBillingTypeString()
		{
			return "amazon";
		}
	}

	@Test
	public void gameCentreDoesNothingOnAmazonOrWithoutTheFeature() throws Exception
	{
		features("");
		GameView view = startGame();
		Activity amazon = Robolectric.buildActivity(AmazonActivity.class).setup().get();
		await(() -> gameView(amazon) != null);
		for (GameView each : new GameView[] { view, gameView(amazon) })
		{
			each.EnableGameCenterAPI(0);
			each.SubmitAchievement(0, "a1");
			each.ShowDashboard(0, 1);
		}
		assertFalse(logged("OpenFeint", "") || logged("Dashboard", "") || engineGot("nativeOnSubmit"));
	}
}
