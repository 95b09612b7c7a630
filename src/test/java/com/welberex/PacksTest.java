package com.welberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.*;
import android.content.res.*;
import android.view.*;
import android.widget.*;
import com.welberex.mediaplayer.*;
import java.io.*;
import java.time.*;
import java.util.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.junit.Test;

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
		assertTrue(GameResourcesHasher.IsRawDataIncludedInProject(new String[] { "a.txt", "data.afgpack" }));
		assertFalse(GameResourcesHasher.IsRawDataIncludedInProject(new String[] { "a.txt" }));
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
		assertEquals(Arrays.asList(3, "atc", 1, 0, "800x480"), Arrays.asList(packs.GetTexturesType(), packs.GetTexturesName(),
				packs.GetTextureCompressionType("GL_OES_compressed_ETC1_RGB8_texture"), packs.GetPlatformType(), packs.GetDataResolution()));
		RuntimeEnvironment.setQualifiers("w1024dp-h600dp");
		packs = packs("en");
		assertEquals(Arrays.asList(1, "1280x720", 1280), Arrays.asList(packs.GetPlatformType(), packs.GetDataResolution(), packs.GetPlatformResourceSize().x));
	}

	@Test
	public void wallpaperIsUnpackedAndHandedToTheInstaller() throws Exception
	{
		GameView view = startGame();
		view.UnpackAndInstallWallpaper("wp1");
		zip(new File(DATA_FOLDER, "dataWallpapers.afgpack"), "wp1", "apk!");
		view.UnpackAndInstallWallpaper("wp1");
		assertEquals(4, new File(DATA_FOLDER, "wp1.apk").length());
		assertEquals("application/vnd.android.package-archive", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void movieFromPackPlaysWithSubtitlesAndFinishes() throws Exception
	{
		GameView view = startGame();
		write(new File(DATA_FOLDER, "movies.afgpack"), "0123456789");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		view.PlayMovieFromPack("movies.afgpack", 2, 5, new ArrayList<>(Arrays.asList(new MoviesSubtitleItem("Hello", 500, 1000))), 0.5f);
		idle();
		assertTrue(view.IsMoviePlaying());
		MoviePlayerActivity movie = Robolectric.buildActivity(MoviePlayerActivity.class, shadowOf((Activity) view.getContext()).getNextStartedActivity()).setup().get();
		TextView subtitle = (TextView) ((ViewGroup) ((ViewGroup) movie.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		shadowOf(movie.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals("Hello", subtitle.getText().toString());
		shadowOf(movie.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(movie.isFinishing());
		view.onResume();
		assertFalse(view.IsMoviePlaying());
	}
}
