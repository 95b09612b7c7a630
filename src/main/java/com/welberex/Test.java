/*
 * Runs the game. onCreate reads the feature flags, sets up PackFilesManager and probes GL
 * extensions. It then either starts the GameView at once or hands the data download to
 * PackFilesManager; both preDownload's own HTTP copy and the expansion downloader's completed
 * state end in startGame. Methods that touch views from other threads post through runOnUiThread.
 * Store, offer-wall and reward results go back to the GameView through its native callbacks, so
 * those paths expect startGame to have run. Subclasses supply keys, URLs and the billing type
 * through the abstract getters.
 */
package com.welberex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welberex.moregames.api.LaunchEnum;
import com.welberex.obb.OBBSupportHelper;
import com.welberex.subscriber.SubscriberActivity;
import com.aarki.Aarki;
import com.android.vending.billing.BillingService;
import com.flurry.android.FlurryAgent;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.heyzap.sdk.HeyzapLib;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintSettings;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** The game's activity. */
public abstract class Test extends Activity implements IDownloaderClient, BillingService.Listener, SponsorPayPublisher.UnlockStatusListener, TextWatcher
{
	/**
	 * Request code that lets onActivityResult pick out the unlock offer wall's result.
	 */
	private static final int UNLOCK_OFFER_WALL_REQUEST = 1;

	static
	{
		// Runs once when the class initialises, so the native library is loaded before any
		// instance exists.
		System.loadLibrary("game");
	}

	public SocialConnect mSocialConnect;
	private PackFilesManager mPackFilesManager;
	private OBBSupportHelper mOBBSupportHelper;
	/**
	 * Null until startGame; the lifecycle and text callbacks check for that.
	 */
	private GameView mGameView;
	/**
	 * Probed once in onCreate and shared with PackFilesManager and the GameView.
	 */
	private String mGLExtensions;
	/**
	 * Null until EnableInAppPurchases; RequestPurchase and RestorePurchase return false while it
	 * is.
	 */
	private BillingService mBillingService;

	protected abstract String getFlurryAPIKey();

	protected abstract OpenFeintSettings getOpenFeintSettings();

	protected abstract String getBillingTypeString();

	public abstract boolean IsSupportedGles2();

	protected abstract String getScoreLoopSecret();

	protected abstract String GetTapicaUrl();

	public static Bundle GetAppMetadata(Context context)
	{
		try
		{
			// Null when the manifest declares no meta-data or the package lookup fails.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public void setupOrientationForActivity(Activity activity)
	{
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		((EditText) findViewById(R.id.edit_text)).addTextChangedListener(this);

		// Runs before the isApkExpansionsSupported check below, which reads the list parsed here.
		SupportedFeaturesHelper.Init(this);
		mPackFilesManager = new PackFilesManager();
		mPackFilesManager.Init(this);
		// The OBB helper is made only with this feature; runDownload, onServiceConnected and the
		// cellular dialog use it.
		if (SupportedFeaturesHelper.isApkExpansionsSupported())
		{
			mOBBSupportHelper = new OBBSupportHelper(this);
			mPackFilesManager.SetOBBSupportHelper(mOBBSupportHelper);
		}
		mSocialConnect = new SocialConnect(this);
		// Probes with its own throw-away context, before any GameView surface exists.
		mGLExtensions = ConfigChooser.GetGLExtensionsString(IsSupportedGles2());
		mPackFilesManager.SetUpGLExtensionsString(mGLExtensions);
		SendTapicaPing();

		// A false result stops onCreate here, so neither the game nor a download starts.
		if (!mPackFilesManager.SetUpAndCheckResolutions(this))
			return;
		mPackFilesManager.PrepareDataDirectory();
		// If the data is already present the game starts now; otherwise the download is handed to
		// PackFilesManager.
		if (mPackFilesManager.IsDataReady())
			startGame();
		else
			mPackFilesManager.DownloadData(this);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	public void afterTextChanged(Editable s)
	{
		// Typing before startGame is dropped. After that, the whole current text goes to the
		// GameView on every edit.
		if (mGameView != null)
			mGameView.OnEditTextChanged(s.toString());
	}

	private void SendTapicaPing()
	{
		// The flag is set only after a response code arrives, so a failed ping is tried again on a
		// later launch.
		if (getPreferences(MODE_PRIVATE).getBoolean("tapica_sent", false))
			return;
		new Thread(() -> {
			try
			{
				((HttpURLConnection) new URL(GetTapicaUrl()).openConnection()).getResponseCode();
				getPreferences(MODE_PRIVATE).edit().putBoolean("tapica_sent", true).commit();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}).start();
	}

	private void startGame()
	{
		mGameView = new GameView(this, mGLExtensions);
		mGameView.setTextureCompressionType(mPackFilesManager.GetTexturesType());
		((ViewGroup) findViewById(R.id.game_view_container)).addView(mGameView);
		findViewById(R.id.download_layout).setVisibility(View.GONE);
	}

	public void preDownload()
	{
		findViewById(R.id.download_layout).setVisibility(View.VISIBLE);
		ProgressBar progress = (ProgressBar) findViewById(R.id.download_progress);
		new Thread(() -> {
			String[] urls = ResValuesManager.getUrls(this, mPackFilesManager);
			boolean ok = true;
			// Stops at the first failed file. Files PackFilesManager reports as not needed are
			// skipped but still count toward progress.
			for (int i = 0; i < urls.length && ok; i++)
			{
				if (mPackFilesManager.IsNeedFile(urls[i]))
					ok = DownloadFile(urls[i], new File(mPackFilesManager.GetDestinationFileName(urls[i].substring(urls[i].lastIndexOf('/') + 1))));
				// Example: the 2nd of 4 urls sets 100*2/4 = 50.
				progress.setProgress(100 * (i + 1) / urls.length);
			}
			// Copied into an effectively final local because the UI lambda cannot capture the
			// reassigned ok.
			boolean done = ok;
			runOnUiThread(() -> {
				// On failure the dialog cannot be cancelled: retry reruns the whole preDownload,
				// and quit finishes the activity.
				if (done)
					startGame();
				else
					new AlertDialog.Builder(this).setMessage(R.string.download_failed).setCancelable(false)
						.setPositiveButton(R.string.retry, (dialog, which) -> preDownload())
						.setNegativeButton(R.string.quit, (dialog, which) -> finish()).show();
			});
		}).start();
	}

	private static boolean DownloadFile(String url, File file)
	{
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file))
		{
			byte[] buffer = new byte[8192];
			// Copies until read reports the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			Log.i("Test", "Downloaded " + url);
			return true;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			// Removes whatever part of the file was written before the failure.
			file.delete();
			return false;
		}
	}

	public void runDownload()
	{
		findViewById(R.id.download_layout).setVisibility(View.VISIBLE);
		Button pause = (Button) findViewById(R.id.download_pause);
		pause.setVisibility(View.VISIBLE);
		// The label shows the action a press takes: resume while paused, pause otherwise.
		pause.setText(mOBBSupportHelper.isPauseActive() ? R.string.downloading_resume : R.string.downloading_pause);
		pause.setOnClickListener(v -> mPackFilesManager.OnDownloadingPauseTouched(pause));
		mPackFilesManager.StartDownloadIfRequired();
	}

	public void onServiceConnected(Messenger m)
	{
		mOBBSupportHelper.onServiceConnected(m);
	}

	public void onDownloadStateChanged(int newState)
	{
		// States not listed here change nothing in this activity.
		switch (newState)
		{
		case STATE_COMPLETED:
			startGame();
			break;
		case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			// Yes grants downloading over mobile data; No only closes the dialog.
			new AlertDialog.Builder(this).setMessage(R.string.cellular_message)
				.setPositiveButton(android.R.string.yes, (dialog, which) -> mOBBSupportHelper.grantCellularDownloading())
				.setNegativeButton(android.R.string.no, null).show();
			break;
		case STATE_FAILED_UNLICENSED:
		case STATE_FAILED:
			((TextView) findViewById(R.id.download_status)).setText(newState == STATE_FAILED ? R.string.download_failed : R.string.download_unlicensed);
			break;
		}
	}

	/**
	 * Example: 30 of 120 gives 25. max(1, ...) keeps a zero total from dividing by zero.
	 */
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		((ProgressBar) findViewById(R.id.download_progress)).setProgress((int) (100 * progress.mOverallProgress / Math.max(1, progress.mOverallTotal)));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A Flurry session starts in every onStart and ends in onStop, so the two stay paired.
		FlurryAgent.onStartSession(this, getFlurryAPIKey());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mGameView != null)
			mGameView.onResume();
		// Called whether or not the game view exists, pairing with OnDownloadingPause in onStop.
		mPackFilesManager.OnDownloadingResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mGameView != null)
			mGameView.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mPackFilesManager.OnDownloadingPause();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Only intents whose data uses the Twitter callback scheme are handled. The token exchange
		// makes network calls, so it runs on its own thread.
		if (intent.getData() != null && "straysouls".equals(intent.getData().getScheme()))
			new Thread(() -> mSocialConnect.CompleteAuthorization(intent.getData())).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UNLOCK_OFFER_WALL_REQUEST)
			mGameView.nativeSponsorpayUnlockOfferWallFinished(resultCode);
	}

	public void StopLogos(boolean hide)
	{
		// The view changes are posted with runOnUiThread, so this can be called from any thread.
		runOnUiThread(() -> {
			findViewById(R.id.company_logo).setVisibility(View.GONE);
			// The company logo always goes; the game logo goes only when hide is true.
			if (hide)
				findViewById(R.id.game_logo).setVisibility(View.GONE);
		});
	}

	public void SetProgressValue(double value)
	{
		// value is a fraction: 0.375 shows as 37, because the cast truncates.
		runOnUiThread(() -> ((ProgressBar) findViewById(R.id.loading_progress)).setProgress((int) (value * 100)));
	}

	public void requestShowGameView()
	{
		runOnUiThread(() -> findViewById(R.id.game_view_container).bringToFront());
	}

	public void launchLoadingScreen()
	{
		runOnUiThread(() -> {
			View loading = findViewById(R.id.loading_layout);
			loading.setVisibility(View.VISIBLE);
			loading.bringToFront();
		});
	}

	public void showGameLayout()
	{
		// Unlike its neighbours this touches the view directly, so it must be called on the UI
		// thread.
		findViewById(R.id.loading_layout).setVisibility(View.GONE);
	}

	public void showEditText()
	{
		runOnUiThread(() -> {
			View edit = findViewById(R.id.edit_text);
			edit.setVisibility(View.VISIBLE);
			edit.bringToFront();
			edit.requestFocus();
		});
	}

	public void hideEditText()
	{
		runOnUiThread(() -> findViewById(R.id.edit_text).setVisibility(View.GONE));
	}

	public PackFilesManager GetPackFilesManager()
	{
		return mPackFilesManager;
	}

	public String getUDID()
	{
		// Per-device id read from the secure settings.
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public boolean IsAmazonVersion()
	{
		return "amazon".equals(getBillingTypeString());
	}

	public void terminateGame()
	{
		// The native side shuts down before the activity finishes.
		mGameView.nativeShutdown();
		finish();
	}

	public void InstallExternalApk(Context context, File apk)
	{
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the package
		// installer.
		context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private void OpenUrl(String url)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void ShowBrowser(int urlID)
	{
		// urlID indexes the browser_urls array; an id outside it throws.
		OpenUrl(getResources().getStringArray(R.array.browser_urls)[urlID]);
	}

	public void OpenSendMessageWindow(String message, String to)
	{
		// EXTRA_EMAIL takes an array, so the single recipient is wrapped in one.
		startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message).putExtra(Intent.EXTRA_EMAIL, new String[] { to }));
	}

	public void showNewsSubscriber()
	{
		startActivity(new Intent(this, SubscriberActivity.class).putExtra("url", getString(R.string.subscriber_url)));
	}

	public void showRateMyApp(boolean showChoiceKind)
	{
		runOnUiThread(() -> {
			// Rate now and never both report -1 to the native side; later reports the
			// rate_later_days resource value.
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, (dialog, which) -> {
					OpenUrl("market://details?id=" + getPackageName());
					mGameView.nativeOnRated(-1);
				})
				.setNeutralButton(R.string.rate_later, (dialog, which) -> mGameView.nativeOnRated(getResources().getInteger(R.integer.rate_later_days)));
			// The never option appears only when showChoiceKind is set.
			if (showChoiceKind)
				builder.setNegativeButton(R.string.rate_never, (dialog, which) -> mGameView.nativeOnRated(-1));
			builder.show();
		});
	}

	public void GameFeedShow()
	{
		runOnUiThread(() -> {
			WebView feed = (WebView) findViewById(R.id.game_feed);
			feed.loadUrl(getString(R.string.game_feed_url));
			feed.setVisibility(View.VISIBLE);
		});
	}

	public void GameFeedHide()
	{
		runOnUiThread(() -> findViewById(R.id.game_feed).setVisibility(View.GONE));
	}

	public void showInterstitial(String categoryId)
	{
		runOnUiThread(() -> {
			WebView view = new WebView(this);
			// A null category is formatted as empty text.
			view.loadUrl(String.format(getString(R.string.interstitial_url), (categoryId == null) ? "" : categoryId));
			new AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.close, null).show();
		});
	}

	public void startMoreGamesModule(LaunchEnum tab)
	{
		// Example: HOT becomes hot in the url.
		OpenUrl(String.format(getString(R.string.more_games_url), tab.name().toLowerCase()));
	}

	public void EnableOpenFeint()
	{
		OpenFeint.initialize(this, getOpenFeintSettings());
	}

	public void EnableInAppPurchases()
	{
		// Created only on request; this activity receives the service's purchase and restore
		// callbacks.
		mBillingService = new BillingService(this, getBillingTypeString(), this);
	}

	public void onPurchased(String productId, String orderId)
	{
		mGameView.nativeOnPurchase(0, productId, 1, orderId);
	}

	public void onPurchaseError(String productId, String reason)
	{
		mGameView.nativeOnPurchaseError(productId, reason);
	}

	public void onRestoreFinished()
	{
		mGameView.nativeOnRestoreTransactionResponse(0);
	}

	public boolean RequestPurchase(String productId)
	{
		// False without a billing service; otherwise whatever the service returns.
		return mBillingService != null && mBillingService.requestPurchase(productId);
	}

	public boolean RestorePurchase()
	{
		if (mBillingService == null)
			return false;
		mBillingService.restoreTransactions();
		return true;
	}

	public void ShowSponsorPayOfferwall(String appId, String player, String offerTypes)
	{
		startActivity(SponsorPayPublisher.getIntentForOfferWallActivity(this, player, appId, offerTypes));
	}

	public void ShowSponsorPayFeatureUnlockWall(String appId, String player, String offerTypes, String itemId, String itemName)
	{
		// Started for a result so that onActivityResult can forward the outcome.
		startActivityForResult(SponsorPayPublisher.getIntentForUnlockOfferWallActivity(this, player, itemId, itemName, appId, offerTypes), UNLOCK_OFFER_WALL_REQUEST);
	}

	public void SponsorPayRequestFeatureUnlockStatus(String appId, String player, String securityToken)
	{
		SponsorPayPublisher.requestUnlockItemsStatus(this, player, this, securityToken, appId);
	}

	public void onUnlockedItemsReceived(String[] itemIds)
	{
		// 0 with the item ids on success; onUnlockedItemsError below sends 1 with null.
		mGameView.nativeOnSponsorpayFeatures(0, itemIds);
	}

	public void onUnlockedItemsError()
	{
		mGameView.nativeOnSponsorpayFeatures(1, null);
	}

	public void ShowAarkiOffers(int productId)
	{
		Aarki.showOffers(this, String.valueOf(productId));
	}

	public void RequestAarkiRewards(int productId)
	{
		Aarki.requestRewards(this, String.valueOf(productId), (placement, reward) -> {
			// Rewards of zero or less are not passed on, but completion is signalled either way.
			if (reward > 0)
				mGameView.nativeOnReward(reward);
			mGameView.nativeOnRewardComplete();
		});
	}

	public void ShowFlurryOffers(String placeName)
	{
		FlurryAgent.openCatalog(this, placeName);
	}

	public void RequestRewards(GameView view, long installTime)
	{
		// A new FlurryRewardAPI is made for each request and bound to the given view.
		new FlurryRewardAPI(view).RequestRewards(installTime);
	}

	public void HeyZapChekin(String spotName)
	{
		HeyzapLib.checkin(this, spotName);
	}

	public void SendFlurryEvent(String eventName, Map<String, String> params, boolean timedEvent)
	{
		FlurryAgent.logEvent(eventName, params, timedEvent);
	}

	public void EndFlurryTimedEvent(String eventName)
	{
		FlurryAgent.endTimedEvent(eventName);
	}
}
