/*
 * Shared Robolectric setup and helpers for the game tests. A stub HTTP server serves the
 * downloadable packs; it is started once per JVM and reached through the proxy system properties.
 * The app's data folder is wiped after each test. The helpers drive the main looper, read back
 * started intents and dialogs, and read the ordered native engine calls from log entries tagged
 * "engine".
 */
package com.welberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import android.view.*;
import com.welberex.straysouls.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.locks.*;
import java.util.function.*;
import java.util.stream.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	static final File APP_FOLDER = new File("/mnt/sdcard/android/data/com.welberex.straysouls");
	static final String DATA_FOLDER = APP_FOLDER + "/1.0/Game/data/800x480/";
	static File sServed;
	static String sPort;

	@BeforeClass
	public static void startServer() throws IOException
	{
		// sPort keeps the server from being restarted, and the proxy settings from being
		// overwritten, for every test class.
		if (sPort != null)
			return;
		sServed = Files.createTempDirectory("served").toFile();
		for (String pack : new String[] { "800x480/data_uni", "800x480/localization", "dataAudio" })
			write(new File(sServed, "data/" + pack + ".afgpack"), pack);
		// Port 0 lets the system pick a free port, which then becomes the proxy port.
		sPort = "" + StubServer.start(0, sServed).getAddress().getPort();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", sPort);
		// Clearing nonProxyHosts sends localhost requests through the proxy too, so app URLs on
		// localhost reach the stub server.
		System.setProperty("http.nonProxyHosts", "");
	}

	@After
	public void cleanDataFolder()
	{
		delete(APP_FOLDER);
	}

	/** null copies src/test/data/packs.zip: stored entries x.afgpack and wp1 read "zipped". */
	static void write(File file, String text)
	{
		file.getParentFile().mkdirs();
		try
		{
			Files.write(file.toPath(), text == null ? Files.readAllBytes(Paths.get("src/test/data/packs.zip")) : text.getBytes());
		}
		catch (IOException e)
		{
			// Wrapped so callers and lambdas need not declare IOException.
			throw new UncheckedIOException(e);
		}
	}

	static String read(InputStream in) throws IOException
	{
		return new String(in.readAllBytes());
	}

	static void features(String features)
	{
		// Goes into the mutable package metadata, so it takes effect for code that reads the
		// metadata afterwards, such as the next launched activity; metaData must not be null here.
		metadata().putString("SUPPORTED_FEATURES", features);
	}

	static ApplicationInfo applicationInfo()
	{
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.welberex.straysouls").applicationInfo;
	}

	static Bundle metadata()
	{
		return applicationInfo().metaData;
	}

	static void delete(File file)
	{
		// listFiles is null for plain files and missing paths, which ends the recursion; children
		// go first so each folder is empty when it is deleted.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		file.delete();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(BooleanSupplier condition)
	{
		// Up to 200 checks 25 ms apart, about 5 seconds, idling the main looper in between so
		// posted UI work can run.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			idle();
			LockSupport.parkNanos(25000000);
		}
		idle();
		assertTrue(condition.getAsBoolean());
	}

	static Intent started()
	{
		idle();
		// Consumes the intent, so each start is returned once and a later call gives the next one
		// or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static AlertDialog dialog()
	{
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogMessage()
	{
		return "" + shadowOf(dialog()).getMessage();
	}

	static void click(int button)
	{
		dialog().getButton(button).performClick();
		idle();
	}

	static int visibility(Activity activity, int id)
	{
		idle();
		return activity.findViewById(id).getVisibility();
	}

	static List<String> engine()
	{
		// Entries keep call order; once startGame returns, the first entry is the nativeInit call.
		return ShadowLog.getLogsForTag("engine").stream().map(log -> log.msg).filter(msg -> msg.startsWith("native")).collect(Collectors.toList());
	}

	static boolean engineGot(String call)
	{
		return engine().stream().anyMatch(msg -> msg.startsWith(call));
	}

	static void assertEngineGot(String... calls)
	{
		for (String call : calls)
			assertTrue(call, engineGot(call));
	}

	static void assertLogged(String tag, String... texts)
	{
		for (String text : texts)
			assertTrue(text, ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text)));
	}

	static ActivityController<StraySoulsActivity> launch()
	{
		return Robolectric.buildActivity(StraySoulsActivity.class).setup();
	}

	static GameView gameView(Activity activity)
	{
		// Null until the activity has added the game view to its container.
		return (GameView) ((ViewGroup) activity.findViewById(R.id.game_view_container)).getChildAt(0);
	}

	static GameView startGame()
	{
		Activity activity = launch().get();
		await(() -> gameView(activity) != null && engineGot("nativeInit("));
		return gameView(activity);
	}
}
