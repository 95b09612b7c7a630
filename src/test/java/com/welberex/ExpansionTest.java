package com.welberex;

import static com.google.android.vending.expansion.downloader.IDownloaderClient.*;
import static com.welberex.obb.OBBSupportHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.*;
import android.os.*;
import android.widget.*;
import com.google.android.vending.expansion.downloader.*;
import com.welberex.obb.*;
import com.welberex.straysouls.*;
import java.io.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.junit.Test;

public class ExpansionTest extends GameTestBase
{
	@Test
	public void sideloadedExpansionStartsTheGameWithItsPacks() throws Exception
	{
		File obb = new File("/storage/emulated/0/Android/obb/com.welberex.straysouls");
		File main = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.welberex.straysouls/main.1.com.welberex.straysouls.obb");
		zip(main, "x.afgpack", "expansion");
		features("apk_expansions");
		metadata().putInt("EXPANSION_SIZE_MAIN", (int) main.length());
		new File(obb, "main.1.com.welberex.straysouls").mkdirs();
		new File(obb, "other").mkdirs();
		GameView view = startGame();
		assertEquals(9, ((StraySoulsActivity) view.getContext()).GetPackFilesManager().GetAssetsFileDescriptorData("x.afgpack").Length);
		assertFalse(new File(obb, "main.1.com.welberex.straysouls").exists());
		assertTrue(new File(obb, "other").exists());
		delete(obb);
	}

	String service(Activity activity)
	{
		return shadowOf(activity).getNextStartedService().getComponent().getClassName();
	}

	@Test
	public void downloadScreenPauseAndCellularPermission() throws Exception
	{
		features("apk_expansions");
		ActivityController<StraySoulsActivity> controller = launch();
		StraySoulsActivity activity = controller.get();
		SharedPreferences preferences = activity.getSharedPreferences(PREFS_NAME, 0);
		assertEquals(OBBDownloaderService.class.getName(), service(activity));
		TextView status = activity.findViewById(R.id.download_status);
		await(() -> status.getText().toString().equals(activity.getString(R.string.download_unlicensed)));
		assertTrue(logged("OBBDownloaderService", "get salt"));
		activity.onDownloadProgress(new DownloadProgressInfo(200, 50));
		assertEquals(25, ((ProgressBar) activity.findViewById(R.id.download_progress)).getProgress());

		Button pause = activity.findViewById(R.id.download_pause);
		pause.performClick();
		assertEquals("Resume", pause.getText().toString());
		assertTrue(preferences.getBoolean(USER_PAUSE_DOWNLOADING_OBB, false));
		status.setText("");
		pause.performClick();
		assertEquals("Pause", pause.getText().toString());
		await(() -> status.getText().length() > 0);
		status.setText("");
		controller.pause().stop().restart().start().resume();
		await(() -> status.getText().length() > 0);

		activity.onDownloadStateChanged(STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(preferences.getBoolean(USER_GRANT_CELLULAR_DOWNLOADING, false));
		activity.onDownloadStateChanged(STATE_COMPLETED);
		assertNotNull(gameView(activity));
		new OBBBroadcastReciever().onReceive(activity, new Intent());
		assertEquals(OBBDownloaderService.class.getName(), service(activity));
	}
}
