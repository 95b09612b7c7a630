package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welberex.mediaplayer.MoviePlayerActivity;
import com.welberex.mediaplayer.MoviesSubtitleItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class PacksTest extends GameTestBase
{
	static PackFilesManager packs(String language)
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SupportedFeaturesHelper.Init(activity);
		Configuration configuration = new Configuration();
		configuration.setLocale(new Locale(language));
		PackFilesManager packs = new PackFilesManager();
		packs.Init(activity.createConfigurationContext(configuration));
		packs.SetUpGLExtensionsString("GL_OES_compressed_ETC1_RGB8_texture GL_AMD_compressed_ATC_texture GL_EXT_texture_compression_s3tc");
		packs.SetUpAndCheckResolutions(activity);
		return packs;
	}

	static String read(AssetFileDescriptor afd) throws Exception
	{
		byte[] bytes = new byte[(int) afd.getLength()];
		new DataInputStream(afd.createInputStream()).readFully(bytes);
		return new String(bytes);
	}

	@Test
	public void lookupGoesDataFolderUpdatableObbThenAssets() throws Exception
	{
		features("updatable_resources,obb_packs");
		zip(new File(DATA_FOLDER, "main.obb"), "x.afgpack", "obb");
		write(new File(APP_FOLDER, "updatable_resources/x.afgpack"), "updatable");
		write(new File(DATA_FOLDER, "x.afgpack"), "data");
		PackFilesManager packs = packs("en");
		assertEquals("data", read(packs.GetAssetFileDescriptor("x.afgpack", null)));
		new File(DATA_FOLDER, "x.afgpack").delete();
		assertEquals("updatable", read(packs.GetAssetFileDescriptor("x.afgpack", null)));
		new File(APP_FOLDER, "updatable_resources/x.afgpack").delete();
		assertEquals(3, packs.GetAssetsFileDescriptorData("x.afgpack").Length);
		assertEquals("obb", read(packs.GetAssetFileDescriptor("x.afgpack", null)));
		assertNull(packs.GetAssetsFileDescriptorData("y.afgpack"));
		assertTrue(GameResourcesHasher.IsRawDataIncludedInProject(new String[] { "readme.txt", "data.afgpack" }));
		assertFalse(GameResourcesHasher.IsRawDataIncludedInProject(new String[] { "readme.txt" }));
	}

	@Test
	public void languageNeedsItsLocalizationPackElseEnglish() throws Exception
	{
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
	public void texturesAndResolutions() throws Exception
	{
		PackFilesManager packs = packs("en");
		assertEquals(3, packs.GetTexturesType());
		assertEquals("atc", packs.GetTexturesName());
		assertEquals(1, packs.GetTextureCompressionType("GL_OES_compressed_ETC1_RGB8_texture"));
		assertEquals(0, packs.GetPlatformType());
		assertEquals("800x480", packs.GetDataResolution());
		RuntimeEnvironment.setQualifiers("w1024dp-h600dp");
		packs = packs("en");
		assertEquals(1, packs.GetPlatformType());
		assertEquals("1280x720", packs.GetDataResolution());
		assertEquals(1280, packs.GetPlatformResourceSize().x);
	}

	@Test
	public void wallpaperIsUnpackedAndHandedToTheInstaller() throws Exception
	{
		GameView view = startGame();
		view.UnpackAndInstallWallpaper("wp1");
		zip(new File(DATA_FOLDER, "dataWallpapers.afgpack"), "wp1", "apk");
		view.UnpackAndInstallWallpaper("wp1");
		assertEquals("apk", new String(java.nio.file.Files.readAllBytes(new File(DATA_FOLDER, "wp1.apk").toPath())));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void movieFromPackPlaysWithSubtitlesAndFinishes() throws Exception
	{
		GameView view = startGame();
		write(new File(DATA_FOLDER, "movies.afgpack"), "0123456789");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		view.PlayMovieFromPack("movies.afgpack", 2, 5, new ArrayList<>(Arrays.asList(new MoviesSubtitleItem("Hello", 500, 1000))), 0.5f);
		shadowOf(view.getContext().getMainLooper()).idle();
		assertTrue(view.IsMoviePlaying());
		Intent intent = shadowOf((Activity) view.getContext()).getNextStartedActivity();
		MoviePlayerActivity movie = Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup().get();
		TextView subtitle = (TextView) ((ViewGroup) ((ViewGroup) movie.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		shadowOf(movie.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals("Hello", subtitle.getText().toString());
		shadowOf(movie.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(movie.isFinishing());
		view.onResume();
		assertFalse(view.IsMoviePlaying());
	}
}
