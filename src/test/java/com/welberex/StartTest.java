/*
 * Checks the start-up path against the stub server and against files written into the app's
 * folders. It covers pack download and engine start, and the too-small-screen and failed-download
 * dialogs. It also covers expansion files found on disk or fetched by the downloader service, the
 * search order of pack lookups, language and texture choice, and unpacking wallpapers and movies
 * from packs.
 */
package com.welberex;

import static com.google.android.vending.expansion.downloader.IDownloaderClient.*;
import static com.welberex.obb.OBBSupportHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.google.android.vending.expansion.downloader.*;
import com.welberex.mediaplayer.*;
import com.welberex.obb.*;
import com.welberex.straysouls.*;
import java.io.*;
import java.time.*;
import java.util.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.junit.Test;

public class StartTest extends GameTestBase
{
	@Test
	public void launcherFetchesPacksAndStartsTheGame()
	{
		startGame();
		assertTrue(new File(DATA_FOLDER, "data_uni.afgpack").isFile());
		// The engine is expected to start with language en and the folder the packs were
		// downloaded into.
		assertEngineGot("nativeInit(en, " + DATA_FOLDER + ", ");
	}

	@Test
	@Config(qualifiers = "w480dp-h320dp-land-mdpi")
	public void tooSmallDisplayGetsTheWrongResolutionDialog()
	{
		// A 480x320 dp screen gets only the resolution dialog and no game view, and OK finishes
		// the activity.
		Activity activity = launch().get();
		assertEquals(activity.getString(R.string.wrong_resolution_message), dialogMessage());
		assertNull(gameView(activity));
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void packThatCannotBeFetchedShowsRetryQuitDialog()
	{
		File pack = new File(sServed, "data/dataAudio.afgpack");
		File aside = new File(sServed, "aside");
		// Moving the pack aside makes its download fail; putting it back before pressing retry
		// lets the next attempt succeed.
		pack.renameTo(aside);
		Activity activity = launch().get();
		await(() -> dialog() != null);
		assertEquals(activity.getString(R.string.download_failed), dialogMessage());
		aside.renameTo(pack);
		click(AlertDialog.BUTTON_POSITIVE);
		await(() -> gameView(activity) != null);
	}

	@Test
	public void sideloadedExpansionStartsTheGameWithItsPacks()
	{
		String name = "main.1.com.welberex.straysouls";
		File obb = new File("/storage/emulated/0/Android/obb/com.welberex.straysouls");
		File main = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.welberex.straysouls/" + name + ".obb");
		// The zip serves as the main expansion file, and its length is given as
		// EXPANSION_SIZE_MAIN to match the file on disk.
		write(main, null);
		features("apk_expansions");
		metadata().putInt("EXPANSION_SIZE_MAIN", (int) main.length());
		// Start-up is expected to remove the folder named like the expansion file but leave
		// unrelated ones.
		new File(obb, name).mkdirs();
		new File(obb, "other").mkdirs();
		GameView view = startGame();
		assertEquals(6, ((StraySoulsActivity) view.getContext()).GetPackFilesManager().GetAssetsFileDescriptorData("x.afgpack").Length);
		assertFalse(new File(obb, name).exists());
		assertTrue(new File(obb, "other").exists());
		// The obb folder lies outside APP_FOLDER, so the per-test cleanup would not remove it.
		delete(obb);
	}

	static String service(Activity activity)
	{
		return shadowOf(activity).getNextStartedService().getComponent().getClassName();
	}

	@Test
	public void expansionDownloadScreenPauseAndCellularPermission()
	{
		features("apk_expansions");
		ActivityController<StraySoulsActivity> controller = launch();
		StraySoulsActivity activity = controller.get();
		SharedPreferences preferences = activity.getSharedPreferences(PREFS_NAME, 0);
		// With apk_expansions set and no expansion file, launching starts the downloader service.
		assertEquals(OBBDownloaderService.class.getName(), service(activity));
		TextView status = activity.findViewById(R.id.download_status);
		await(() -> status.getText().toString().equals(activity.getString(R.string.download_unlicensed)));
		// 50 of 200 is shown as 25 percent.
		activity.onDownloadProgress(new DownloadProgressInfo(200, 50));
		assertEquals(25, ((ProgressBar) activity.findViewById(R.id.download_progress)).getProgress());

		Button pause = activity.findViewById(R.id.download_pause);
		// Pausing flips the button to Resume and records the user pause; resuming flips it back
		// and writes a new status, as does a full restart of the activity.
		pause.performClick();
		assertEquals("Resume", "" + pause.getText());
		assertTrue(preferences.getBoolean(USER_PAUSE_DOWNLOADING_OBB, false));
		// Cleared so the following await only passes on a newly written status.
		status.setText("");
		pause.performClick();
		assertEquals("Pause", "" + pause.getText());
		await(() -> status.length() > 0);
		status.setText("");
		controller.pause().stop().restart().start().resume();
		await(() -> status.length() > 0);

		// Accepting the cellular dialog stores the grant in the downloader preferences.
		activity.onDownloadStateChanged(STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(preferences.getBoolean(USER_GRANT_CELLULAR_DOWNLOADING, false));
		// A completed download brings up the game view in this same activity.
		activity.onDownloadStateChanged(STATE_COMPLETED);
		assertNotNull(gameView(activity));
		new OBBBroadcastReciever().onReceive(activity, null);
		assertEquals(OBBDownloaderService.class.getName(), service(activity));
	}

	static PackFilesManager packs(String language)
	{
		// The + prefix adds the language to the current qualifiers instead of replacing them.
		RuntimeEnvironment.setQualifiers("+" + language);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SupportedFeaturesHelper.Init(activity);
		PackFilesManager packs = new PackFilesManager();
		packs.Init(activity);
		packs.SetUpGLExtensionsString("GL_OES_compressed_ETC1_RGB8_texture GL_AMD_compressed_ATC_texture GL_EXT_texture_compression_s3tc");
		packs.SetUpAndCheckResolutions(activity);
		return packs;
	}

	static String lookUp(PackFilesManager packs) throws IOException
	{
		return read(packs.GetAssetFileDescriptor("x.afgpack", null).createInputStream());
	}

	@Test
	public void lookupGoesDataFolderUpdatableObbThenAssets() throws IOException
	{
		// Expected search order for x.afgpack: data folder, then updatable_resources, then
		// main.obb in the data folder; a name found in none of them gives null.
		features("updatable_resources,obb_packs");
		write(new File(DATA_FOLDER, "main.obb"), null);
		write(new File(APP_FOLDER, "updatable_resources/x.afgpack"), "updatable");
		write(new File(DATA_FOLDER, "x.afgpack"), "data");
		PackFilesManager packs = packs("en");
		assertEquals("data", lookUp(packs));
		new File(DATA_FOLDER, "x.afgpack").delete();
		assertEquals("updatable", lookUp(packs));
		new File(APP_FOLDER, "updatable_resources/x.afgpack").delete();
		assertEquals(6, packs.GetAssetsFileDescriptorData("x.afgpack").Length);
		assertEquals("zipped", lookUp(packs));
		assertNull(packs.GetAssetsFileDescriptorData("y.afgpack"));
	}

	@Test
	public void languageNeedsItsLocalizationPackElseEnglish()
	{
		// German is kept as is. French falls back to English, even with obb_packs on, until
		// localization.fr.afgpack is present in the data folder.
		PackFilesManager german = packs("de");
		String[] urls = ResValuesManager.getUrls(RuntimeEnvironment.getApplication(), german);
		assertEquals("de", german.GetSupportedLanguage());
		assertFalse(german.IsNeedFile(urls[1]));
		assertTrue(german.IsNeedFile(urls[2]));
		assertEquals("en", packs("fr").GetSupportedLanguage());
		features("obb_packs");
		assertEquals("en", packs("fr").GetSupportedLanguage());
		write(new File(DATA_FOLDER, "localization.fr.afgpack"), "fr");
		assertEquals("fr", packs("fr").GetSupportedLanguage());
	}

	@Test
	public void texturesAndResolutions()
	{
		PackFilesManager packs = packs("en");
		// On the default 800x480 screen, ATC (type 3) is picked from the offered extensions, with
		// platform 0 and 800x480 data.
		assertEquals("[3, atc, 0, 800x480]", "" + Arrays.asList(packs.GetTexturesType(), packs.GetTexturesName(), packs.GetPlatformType(), packs.GetDataResolution()));
		RuntimeEnvironment.setQualifiers("w1024dp-h600dp");
		// With metadata removed and a 1024x600 dp screen, the expected platform is 1, with
		// 1280x720 data and 1280-wide resources.
		applicationInfo().metaData = null;
		packs = packs("en");
		assertEquals("[1, 1280x720, 1280]", "" + Arrays.asList(packs.GetPlatformType(), packs.GetDataResolution(), packs.GetPlatformResourceSize().x));
	}

	@Test
	public void wallpaperIsUnpackedAndHandedToTheInstaller()
	{
		GameView view = startGame();
		// Without dataWallpapers.afgpack this first call starts nothing, which the final null from
		// started() confirms.
		view.UnpackAndInstallWallpaper("wp1");
		write(new File(DATA_FOLDER, "dataWallpapers.afgpack"), null);
		view.UnpackAndInstallWallpaper("wp1");
		// wp1 from the zip is unpacked to wp1.apk, six bytes long, and handed to the package
		// installer by MIME type.
		assertEquals(6, new File(DATA_FOLDER, "wp1.apk").length());
		assertEquals("application/vnd.android.package-archive", started().getType());
		assertNull(started());
	}

	@Test
	public void movieFromPackPlaysWithSubtitlesAndFinishes()
	{
		GameView view = startGame();
		write(new File(DATA_FOLDER, "movies.afgpack"), "0123456789");
		// Every media source reports a 3000 ms duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		view.PlayMovieFromPack("movies.afgpack", 2, 5, new ArrayList<>(Arrays.asList(new MoviesSubtitleItem("Hello", 500, 1000))), 0.5f);
		assertTrue(view.IsMoviePlaying());
		Activity movie = Robolectric.buildActivity(MoviePlayerActivity.class, started()).setup().get();
		TextView subtitle = (TextView) ((ViewGroup) ((ViewGroup) movie.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		// At 700 ms the subtitle timed from 500 to 1000 ms is showing; after 3700 ms in all, the
		// 3000 ms movie has ended and the player activity finishes.
		shadowOf(movie.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals("Hello", "" + subtitle.getText());
		shadowOf(movie.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(movie.isFinishing());
		view.onResume();
		assertFalse(view.IsMoviePlaying());
	}
}
