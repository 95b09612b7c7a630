package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welberex.obb.OBBBroadcastReciever;
import com.welberex.obb.OBBDownloaderService;
import com.welberex.obb.OBBSupportHelper;
import com.welberex.straysouls.StraySoulsActivity;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class ExpansionTest extends GameTestBase
{
	static final File OBB = new File("/storage/emulated/0/Android/obb/com.welberex.straysouls");

	@Test
	public void sideloadedExpansionStartsTheGameWithItsPacks() throws Exception
	{
		File main = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.welberex.straysouls/main.1.com.welberex.straysouls.obb");
		zip(main, "x.afgpack", "expansion");
		features("apk_expansions");
		metadata().putInt("EXPANSION_SIZE_MAIN", (int) main.length());
		new File(OBB, "main.1.com.welberex.straysouls").mkdirs();
		new File(OBB, "other").mkdirs();
		GameView view = startGame();
		assertEquals(9, ((StraySoulsActivity) view.getContext()).GetPackFilesManager().GetAssetsFileDescriptorData("x.afgpack").Length);
		assertFalse(new File(OBB, "main.1.com.welberex.straysouls").exists());
		assertTrue(new File(OBB, "other").exists());
		delete(OBB);
	}

	@Test
	public void downloadScreenPauseAndCellularPermission() throws Exception
	{
		features("apk_expansions");
		ActivityController<StraySoulsActivity> controller = launch();
		StraySoulsActivity activity = controller.get();
		assertEquals(OBBDownloaderService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		TextView status = activity.findViewById(R.id.download_status);
		await(() -> status.getText().toString().equals(activity.getString(R.string.download_unlicensed)));
		activity.onDownloadProgress(new DownloadProgressInfo(200, 50));
		assertEquals(25, ((ProgressBar) activity.findViewById(R.id.download_progress)).getProgress());

		Button pause = activity.findViewById(R.id.download_pause);
		pause.performClick();
		assertEquals(activity.getString(R.string.downloading_resume), pause.getText().toString());
		assertTrue(activity.getSharedPreferences(OBBSupportHelper.PREFS_NAME, 0).getBoolean(OBBSupportHelper.USER_PAUSE_DOWNLOADING_OBB, false));
		status.setText("");
		pause.performClick();
		assertEquals(activity.getString(R.string.downloading_pause), pause.getText().toString());
		await(() -> status.getText().length() > 0);
		status.setText("");
		controller.pause().stop().restart().start().resume();
		await(() -> status.getText().length() > 0);

		activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.getSharedPreferences(OBBSupportHelper.PREFS_NAME, 0).getBoolean(OBBSupportHelper.USER_GRANT_CELLULAR_DOWNLOADING, false));

		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertTrue(gameView(activity) != null);
		new OBBBroadcastReciever().onReceive(activity, new Intent());
		assertEquals(OBBDownloaderService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}
}
