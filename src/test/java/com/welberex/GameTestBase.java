package com.welberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.os.*;
import android.view.*;
import com.sun.net.httpserver.*;
import com.welberex.straysouls.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.*;
import java.util.stream.*;
import java.util.zip.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import stubserver.StubServer;

/** StubServer, the HTTP proxy of every url, serves placeholder packs; the data folder is cleaned. */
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
		for (String pack : new String[] { "800x480/data_uni", "800x480/localization", "dataAudio" })
			write(new File(sServed, "data/" + pack + ".afgpack"), pack);
		sServer = StubServer.start(0, sServed);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + sServer.getAddress().getPort());
		System.setProperty("http.nonProxyHosts", "");
	}

	@After
	public void cleanDataFolder()
	{
		delete(APP_FOLDER);
	}

	static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	/** A zip with one stored entry, as packs and expansion files are. */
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
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		file.delete();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(BooleanSupplier condition) throws Exception
	{
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			idle();
			Thread.sleep(25);
		}
		idle();
		assertTrue(condition.getAsBoolean());
	}

	static int visibility(Activity activity, int id)
	{
		return activity.findViewById(id).getVisibility();
	}

	/** The engine stand-in's native calls. */
	static List<String> engine()
	{
		return ShadowLog.getLogsForTag("engine").stream().map(log -> log.msg).filter(msg -> msg.startsWith("native")).collect(Collectors.toList());
	}

	static boolean engineGot(String call)
	{
		return engine().stream().anyMatch(msg -> msg.startsWith(call));
	}

	static boolean logged(String tag, String text)
	{
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
	}

	static ActivityController<StraySoulsActivity> launch()
	{
		return Robolectric.buildActivity(StraySoulsActivity.class).setup();
	}

	static GameView gameView(Activity activity)
	{
		return (GameView) ((ViewGroup) activity.findViewById(R.id.game_view_container)).getChildAt(0);
	}

	/** Launches the game until the engine got nativeInit. */
	static GameView startGame() throws Exception
	{
		Activity activity = launch().get();
		await(() -> gameView(activity) != null && engineGot("nativeInit("));
		return gameView(activity);
	}
}
