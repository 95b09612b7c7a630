/*
 * Drives the GameView bridge methods inside a launched game activity and checks what they pass on.
 * Native engine calls are read from the log, intents and dialogs through Robolectric shadows, and
 * HTTP traffic through the stub server. Most tests compare slices of the engine-call list that
 * follow the initial nativeInit.
 */
package com.welberex;

import static android.content.DialogInterface.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.*;
import android.net.*;
import android.opengl.*;
import android.util.*;
import android.view.*;
import android.view.inputmethod.*;
import android.webkit.*;
import android.widget.*;
import com.aarki.*;
import com.android.vending.billing.*;
import com.flurry.android.*;
import com.sponsorpay.sdk.android.publisher.currency.*;
import com.welberex.straysouls.*;
import com.welberex.subscriber.*;
import java.io.*;
import java.net.*;
import java.util.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.junit.Test;

public class GameViewTest extends GameTestBase
{
	@Test
	public void rendererReachesTheEngineOnlyAfterNativeInitAndMends()
	{
		GameView view = startGame();
		// This view never gets nativeInit, so its renderer's resize, frame and pause calls must
		// leave the engine list at one entry.
		GameView bareView = new GameView(view.getContext(), (AttributeSet) null);
		GameRenderer bare = new GameRenderer(bareView);
		bare.onSurfaceChanged(null, 800, 480);
		bare.onDrawFrame(null);
		bareView.onPauseTime();
		assertEquals(1, engine().size());
		assertTrue(view.IsNativeInited() && !bareView.IsNativeInited());
		// With compression type 4, getDataPackName is expected to add a _dxt suffix to the data
		// pack name.
		view.setTextureCompressionType(4);
		assertEquals("data_dxt", view.getDataPackName("data"));
		GameRenderer renderer = new GameRenderer(view);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1024, 600);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		renderer.onSurfaceCreated(null, null);
		// Resize passes the surface size followed by the 800x480 data resolution, and creating the
		// surface a second time is reported as nativeContextLost.
		assertEquals("[nativeInitGL(), nativeResize(1024, 600, 800, 480), nativeUpdate(), nativeContextLost()]", "" + engine().subList(1, 5));
		// Suspending updates is expected to stop continuous rendering, so frames are drawn only on
		// request.
		view.SuspendNativeUpdate(true);
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
	}

	@Test
	public void activityPauseAndResumeReachTheEngine()
	{
		ActivityController<?> controller = launch();
		await(() -> engineGot("nativeInit("));
		controller.pause().resume();
		// Music is paused before the engine's own pause.
		assertEquals("[nativeOnPauseMusic(), nativeOnPause(), nativeOnResume()]", "" + engine().subList(1, 4));
	}

	@Test
	public void touchesAndKeysReachTheEngine()
	{
		GameView view = startGame();
		PointerCoords[] coords = { new PointerCoords(), new PointerCoords() };
		coords[1].x = 30;
		view.onTouchEvent(obtain(0, 0, ACTION_DOWN, 10, 20, 0));
		// The 0x100 bits put pointer index 1 in the action, so this is the second finger going
		// down, with id 7 at x 30.
		view.onTouchEvent(obtain(0, 0, ACTION_POINTER_DOWN | 0x100, 2, new int[] { 0, 7 }, coords, 0, 1, 1, 0, 0, 0, 0));
		view.onTouchEvent(obtain(0, 0, ACTION_MOVE, 2, new int[] { 0, 7 }, coords, 0, 1, 1, 0, 0, 0, 0));
		view.onTouchEvent(obtain(0, 0, ACTION_CANCEL, 10, 20, 0));
		assertTrue(view.onKeyDown(4, new KeyEvent(0, 4)) && view.onKeyUp(4, new KeyEvent(1, 4)) && view.onKeyDown(3, new KeyEvent(0, 3)));
		// The second finger's down arrives as action 0 for id 7 alone, a move reports each pointer
		// with action 2, and cancel ends pointer 0 as action 1 and then clears touch tracks. Key
		// codes 4 and 3 are BACK and HOME; the BACK down and up are the last two expected entries.
		assertEquals("[nativeOnTouchEvent(0, 10, 20, 0), nativeOnTouchEvent(0, 30, 0, 7), nativeOnTouchEvent(2, 0, 0, 0), nativeOnTouchEvent(2, 30, 0, 7), nativeOnTouchEvent(1, 10, 20, 0), "
				+ "nativeClearTouchTracks(), nativeOnKeyEvent(0, 4, 0), nativeOnKeyEvent(1, 4, 0)]", "" + engine().subList(1, 9));
	}

	@Test
	public void editTextReachesTheEngineOnceOnTheNextFrame()
	{
		GameView view = startGame();
		Activity activity = (Activity) view.getContext();
		GameRenderer renderer = new GameRenderer(view);
		renderer.onDrawFrame(null);
		view.showEditText();
		idle();
		EditText edit = activity.findViewById(R.id.edit_text);
		assertEquals(View.VISIBLE, edit.getVisibility());
		// Two edits before the next frame are expected to reach the engine as one
		// nativeOnTextEdited with the full text, followed by a plain update for each frame.
		edit.setText("Jo");
		edit.append("e");
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertEquals("[nativeOnTextEdited(Joe), nativeUpdate(), nativeUpdate()]", "" + engine().subList(3, 6));
		view.hideEditText();
		idle();
		assertEquals(View.GONE, edit.getVisibility());
		InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
		view.ShowSoftKeyboard(true);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		view.ShowSoftKeyboard(false);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void engineDrivesLogosProgressAndLoadingScreen()
	{
		GameView view = startGame();
		Activity activity = (Activity) view.getContext();
		ViewGroup root = (ViewGroup) view.getParent().getParent();
		// Without the true flag the game logo stays up. The expected values are company logo GONE
		// (8), game logo VISIBLE (0), progress 50 for 0.5, and the game view container moved to
		// the root's last child, on top of the others.
		view.StopLogos(false);
		view.SetProgressValue(0.5);
		view.afterLogos();
		assertEquals("[8, 0, 50, " + R.id.game_view_container + "]", "" + Arrays.asList(visibility(activity, R.id.company_logo), visibility(activity, R.id.game_logo),
				((ProgressBar) activity.findViewById(R.id.loading_progress)).getProgress(), root.getChildAt(root.getChildCount() - 1).getId()));
		// With the true flag, one rendered frame and afterLogos leave the loading screen showing
		// instead of the game logo.
		view.StopLogos(true);
		new GameRenderer(view).onDrawFrame(null);
		view.afterLogos();
		assertEquals(View.GONE, visibility(activity, R.id.game_logo));
		assertEquals(View.VISIBLE, visibility(activity, R.id.loading_layout));
		view.showGameLayout();
		assertEquals(View.GONE, visibility(activity, R.id.loading_layout));
	}

	/**
	 * A is the app id handed to every sponsor wall call; URL is the prefix expected on the app's
	 * web pages and walls.
	 */
	static final String A = "app", URL = "http://localhost:8080/";

	@Test
	public void purchasesAnswerUnpaidUnlessPaidThenRestoreAndNames()
	{
		GameView view = startGame();
		// Both calls refuse until in-app purchases are enabled.
		assertFalse(view.RequestPurchase("sword") || view.RestorePurchase());
		view.EnableInAppPurchases();
		assertTrue(view.RequestPurchase("sword"));
		// Marking shield as paid makes the stub billing report a successful purchase, while sword
		// stays unpaid and gets an error.
		BillingService.setPaid("shield");
		view.RequestPurchase("shield");
		assertEquals("axe", view.GetPurchaseNameById("axe"));
		assertEngineGot("nativeOnPurchaseError(sword, unpaid)", "nativeOnPurchase(0, shield, 1, ");
		// Restore replays the paid purchase and then reports a response of 0 as the last call.
		assertTrue(view.RestorePurchase());
		assertEquals("nativeOnRestoreTransactionResponse(0)", engine().get(engine().size() - 1));
		assertTrue(engine().get(engine().size() - 2).startsWith("nativeOnPurchase(0, shield, 1, "));
	}

	@Test
	public void openFeintAchievementsScoresAndDashboard()
	{
		GameView view = startGame();
		view.EnableGameCenterAPI(1);
		// Type 1 initialises the OpenFeint stub with the placeholder credentials, which it logs.
		assertLogged("OpenFeint", "YOUR_OPENFEINT_GAME_NAME YOUR_OPENFEINT_GAME_KEY YOUR_OPENFEINT_GAME_SECRET YOUR_OPENFEINT_GAME_ID");
		view.SubmitAchievement(0, "a1");
		view.SubmitHighscore(1, 100, "lb");
		assertEngineGot("nativeOnSubmitAchievement(a1, true)", "nativeOnSubmitHighscore(100, lb, true)");
		view.ShowDashboard(0, 1);
		view.ShowDashboard(0, 2);
		view.ShowDashboard(1, 0);
		// The three ShowDashboard calls are expected to open leaderboards, achievements and the
		// main dashboard, each checked by log text in any order.
		assertLogged("Dashboard", "leaderboards", "achievements", "dashboard");
	}

	/**
	 * Activity variant with a different billing type string, used to check that game centre calls
	 * are skipped for that store.
	 */
	public static class AmazonActivity extends StraySoulsActivity
	{
		@Override
		protected String getBillingTypeString()
		{
			return "amazon";
		}
	}

	static void useGameCentre(GameView view)
	{
		// Enables type 0 and makes calls that would log or reach the engine if the API were
		// active.
		view.EnableGameCenterAPI(0);
		view.SubmitAchievement(0, "a1");
		view.ShowDashboard(0, 1);
	}

	@Test
	public void gameCentreDoesNothingWithoutTheFeatureOrOnAmazon()
	{
		// Empty features first, then the openfeint feature on the other billing activity; both
		// cases must leave no log entries and no engine calls.
		features("");
		useGameCentre(startGame());
		features("openfeint");
		Activity amazon = Robolectric.buildActivity(AmazonActivity.class).setup().get();
		await(() -> gameView(amazon) != null);
		useGameCentre(gameView(amazon));
		assertTrue(ShadowLog.getLogsForTag("OpenFeint").isEmpty() && ShadowLog.getLogsForTag("Dashboard").isEmpty() && !engineGot("nativeOnSubmit"));
	}

	@Test
	public void sponsorPayCurrencyWallsAndOffersFeed()
	{
		GameView view = startGame();
		// Returns 0 when accepted; with no delta set the stub reports 0 coins, and after
		// setDeltaOfCoins(5) it reports 5.
		assertEquals(0, view.Sposorpay_RequestCurrency(A, "s", "t", "p"));
		VirtualCurrencyConnector.setDeltaOfCoins(5);
		view.Sposorpay_RequestCurrency(A, "s", "t", "p");
		view.Sposorpay_ShowOfferwall(A, "p", "101");
		assertTrue(started().getDataString().startsWith(URL + "offerwall?"));
		// With this item name argument, the wall URL is expected to leave out unlock_item_name.
		view.Sposorpay_ShowSponsorPayFeatureUnlockWall(A, "p", "101", "item", "");
		Intent wall = started();
		assertFalse(wall.getDataString().contains("unlock_item_name"));
		// RESULT_OK is -1, which the engine gets as nativeSponsorpayUnlockOfferWallFinished(-1).
		shadowOf((Activity) view.getContext()).receiveResult(wall, Activity.RESULT_OK, null);
		view.Sposorpay_RequestFeatures(A, "p", "t");
		idle();
		assertEngineGot("nativeOnSponsorpayCurrency(0, coins, 0)", "nativeOnSponsorpayCurrency(0, coins, 5)", "nativeSponsorpayUnlockOfferWallFinished(-1)",
				"nativeOnSponsorpayFeatures(0, [])");
		write(new File(sServed, "feed/v1/offers.xml"), "<offers><offer><title>T</title></offer></offers>");
		List<URI> asked = new ArrayList<>();
		// The cache is consulted before each request, so get records the URI and returns null to
		// let the request go on to the stub server.
		ResponseCache.setDefault(new ResponseCache()
		{
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers)
			{
				asked.add(uri);
				return null;
			}

			public CacheRequest put(URI uri, URLConnection connection)
			{
				return null;
			}
		});
		assertEquals(0, view.Sposorpay_RequestRewards(A, "s", "t", "p", "101"));
		await(() -> engineGot("nativeOnSponsorpayOffers(0, <offers><offer><title>T</title>"));
		ResponseCache.setDefault(null);
		// The query must carry locale, offer type and a numeric timestamp in that order.
		assertTrue(asked.get(0).getQuery(), asked.get(0).getQuery().matches(".*&locale=en&offer_types=101&timestamp=\\d+&.*"));
		// Once the file is gone, the offers call is expected to report status 1; proxy port 1 then
		// makes the connection fail, reported as status 2 with null data.
		new File(sServed, "feed/v1/offers.xml").delete();
		view.Sposorpay_RequestRewards(A, "s", "t", "p", "101");
		await(() -> engineGot("nativeOnSponsorpayOffers(1, "));
		System.setProperty("http.proxyPort", "1");
		view.Sposorpay_RequestRewards(A, "s", "t", "p", "101");
		await(() -> engineGot("nativeOnSponsorpayOffers(2, null)"));
		// Restores the proxy so later tests reach the stub server.
		System.setProperty("http.proxyPort", sPort);
	}

	@Test
	public void aarkiFlurryHeyZapAppsFlyerAndTapica()
	{
		GameView view = startGame();
		view.ShowAarkiOffers(3);
		view.RequestAarkiRewards(3);
		Aarki.setReward("3", 5);
		// A reward appears only after Aarki.setReward, and each request ends with
		// nativeOnRewardComplete whether or not a reward came.
		view.RequestAarkiRewards(3);
		FlurryAgent.addReward(7);
		view.RequestFlurryRewards(0);
		assertEquals("[nativeOnRewardComplete(), nativeOnReward(5), nativeOnRewardComplete(), nativeOnReward(7), nativeOnRewardComplete()]", "" + engine().subList(1, 6));
		view.ShowFlurryOffers("shop");
		view.AddFlurryParam("level", "2");
		view.SendFlurryEvent("won", false);
		view.SendFlurryEvent("lost", true);
		view.EndTimedEvent("lost");
		view.HeyZapChekin("spot");
		view.ReportToAppsFlyerAPI("buy", "1.99");
		assertLogged("FlurryAgent", "YOUR_FLURRY_API_KEY", "offers: shop", "event won {level=2}", "event lost {} timed", "end timed event lost");
		assertLogged("Aarki", "offers: 3");
		assertLogged("HeyzapLib", "spot");
		assertLogged("AppsFlyerLib", "buy revenue 1.99");
		// Waits for the background report to set the tapica_sent preference.
		await(() -> ((Activity) view.getContext()).getPreferences(0).getBoolean("tapica_sent", false));
	}

	static String loaded(WebView view)
	{
		idle();
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void feedInterstitialAndMoreGames()
	{
		GameView view = startGame();
		Activity activity = (Activity) view.getContext();
		view.GameFeedShow();
		assertEquals(URL + "feed", loaded(activity.findViewById(R.id.game_feed)));
		view.GameFeedHide();
		assertEquals(View.GONE, visibility(activity, R.id.game_feed));
		view.showInterstitial("sale");
		// The interstitial is a dialog whose view is a WebView; the page name is appended to the
		// interstitial path, and without a name the path ends at the slash.
		assertEquals(URL + "interstitial/sale", loaded((WebView) shadowOf(dialog()).getView()));
		view.showInterstitial();
		assertEquals(URL + "interstitial/", loaded((WebView) shadowOf(dialog()).getView()));
		view.startMoreGamesModule();
		assertEquals(URL + "moregames/hot", started().getDataString());
	}

	@Test
	public void twitterAuthorizesPostsAndLogsOut()
	{
		String server = "http://localhost:" + sPort;
		for (String token : new String[] { "request", "access" })
			System.setProperty("twitter4j.oauth." + token + "TokenURL", server + "/oauth/" + token + "_token");
		System.setProperty("twitter4j.restBaseURL", server + "/1.1/");
		ActivityController<?> controller = launch();
		await(() -> gameView(controller.get()) != null);
		GameView view = gameView(controller.get());
		assertEquals(0, view.Twitter_Authenticate("", ""));
		assertTrue(started().getDataString().contains("oauth_token="));
		// Delivering the callback URI with a verifier finishes the login in the background, so the
		// test waits for Twitter_IsAuthValid.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("straysouls://twitter?oauth_verifier=v")));
		await(view::Twitter_IsAuthValid);
		assertEquals(0, view.Twitter_SendMessage("hi"));
		System.setProperty("twitter4j.restBaseURL", server + "/none/");
		// Failures return the HTTP status: 404 for a missing REST path, and 401 once logged out.
		assertEquals(404, view.Twitter_SendMessage("hi"));
		view.Twitter_Logout();
		assertFalse(view.Twitter_IsAuthValid());
		assertEquals(401, view.Twitter_SendMessage("hi"));
	}

	/**
	 * Starts a subscriber form from the given intent, fills both fields and presses Subscribe; for
	 * a valid email the result shows up asynchronously.
	 */
	static Activity subscribe(Intent intent, String email)
	{
		Activity form = Robolectric.buildActivity(SubscriberActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.welberex_subscriber_NameEditText)).setText("Jo");
		((EditText) form.findViewById(R.id.welberex_subscriber_EmailEditText)).setText(email);
		form.findViewById(R.id.welberex_subscriber_SubscribeButton).performClick();
		return form;
	}

	@Test
	public void newsletterRejectsBadEmailsSubscribesOrFails() throws IOException
	{
		startGame().OpenEmailApp();
		Intent intent = started();
		subscribe(intent, "nope");
		assertEquals("This email address is not valid.", dialogMessage());
		Activity form = subscribe(intent, "jo@x.io");
		await(() -> visibility(form, R.id.welberex_subscriber_ThankLayout) == View.VISIBLE);
		// The stub server appends each posted name and email as one line to subscribers.txt.
		assertEquals("Jo jo@x.io\n", read(new FileInputStream(new File(sServed, "subscribers.txt"))));
		// Pointing the url extra at a missing page makes Post see a non-2xx code and show the
		// failure dialog.
		subscribe(intent.putExtra("url", URL + "none"), "jo@x.io");
		await(() -> dialogMessage().equals("The subscription failed."));
	}

	@Test
	public void browserMessageRatingAndTerminate()
	{
		GameView view = startGame();
		view.ShowBrowser(1);
		assertEquals(URL + "support", started().getDataString());
		view.OpenSendMessageWindow("hello", "jo@x.io");
		assertEquals("hello", started().getStringExtra(Intent.EXTRA_TEXT));
		// Neutral on the full request gives nativeOnRated(3). The short form hides its negative
		// button, and positive opens the store page and gives nativeOnRated(-1).
		view.ShowToRatingRequest(true);
		click(BUTTON_NEUTRAL);
		view.ShowToRatingRequest(false);
		assertEquals(View.GONE, dialog().getButton(BUTTON_NEGATIVE).getVisibility());
		click(BUTTON_POSITIVE);
		assertEquals("market://details?id=com.welberex.straysouls", started().getDataString());
		// Terminating shuts the engine down and finishes the activity.
		view.terminateGame();
		assertEquals("[nativeOnRated(3), nativeOnRated(-1), nativeShutdown()]", "" + engine().subList(1, 4));
		assertTrue(((Activity) view.getContext()).isFinishing());
	}
}
