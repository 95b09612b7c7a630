package com.welberex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.welberex.straysouls.StraySoulsActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/** Serves placeholder packs from StubServer (as the HTTP proxy of every url) and cleans the data folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	static final File APP_FOLDER = new File("/mnt/sdcard/android/data/com.welberex.straysouls");
	static final String DATA_FOLDER = APP_FOLDER + "/1.0/Game/data/800x480/";
	static File sServed;
	static HttpServer sServer;

	@BeforeClass
	public static void startServer() throws Exception
	{
		if (sServer != null)
			return;
		sServed = Files.createTempDirectory("served").toFile();
		for (String pack : new String[] { "data/800x480/data_uni.afgpack", "data/800x480/localization.afgpack", "data/dataAudio.afgpack" })
			write(new File(sServed, pack), "placeholder pack " + pack);
		sServer = StubServer.start(0, sServed);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + sServer.getAddress().getPort());
		System.setProperty("http.nonProxyHosts", "");
	}

	@After
	public void cleanDataFolder() throws Exception
	{
		delete(APP_FOLDER);
	}

	static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	/** A zip with one stored entry, as the packs and expansion files are. */
	static void zip(File file, String entry, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		ZipEntry zipEntry = new ZipEntry(entry);
		CRC32 crc = new CRC32();
		crc.update(text.getBytes());
		zipEntry.setMethod(ZipEntry.STORED);
		zipEntry.setSize(text.length());
		zipEntry.setCrc(crc.getValue());
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		out.putNextEntry(zipEntry);
		out.write(text.getBytes());
		out.close();
	}

	static Bundle metadata()
	{
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.welberex.straysouls").applicationInfo.metaData;
	}

	static void features(String features)
	{
		metadata().putString("SUPPORTED_FEATURES", features);
	}

	static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	static void await(BooleanSupplier condition) throws Exception
	{
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	/** The native calls that the engine stand-in logged. */
	static List<String> engine()
	{
		return ShadowLog.getLogsForTag("engine").stream().map(log -> log.msg).filter(msg -> msg.startsWith("native")).collect(Collectors.toList());
	}

	/** True once the engine stand-in logged a call that starts with the text. */
	static boolean engineGot(String call)
	{
		return engine().stream().anyMatch(msg -> msg.startsWith(call));
	}

	static ActivityController<StraySoulsActivity> launch()
	{
		return Robolectric.buildActivity(StraySoulsActivity.class).setup();
	}

	static StraySoulsActivity start()
	{
		return launch().get();
	}

	static GameView gameView(StraySoulsActivity activity)
	{
		return (GameView) ((ViewGroup) activity.findViewById(R.id.game_view_container)).getChildAt(0);
	}

	/** Starts the launcher until the engine got nativeInit. */
	static GameView startGame() throws Exception
	{
		StraySoulsActivity activity = start();
		await(() -> gameView(activity) != null && engineGot("nativeInit("));
		return gameView(activity);
	}
}
