package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welberex.straysouls.StraySoulsActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class StartTest extends GameTestBase
{
	@Test
	public void launcherFetchesPacksAndStartsTheGame() throws Exception
	{
		startGame();
		assertTrue(new File(DATA_FOLDER, "data_uni.afgpack").isFile());
		assertTrue(new File(DATA_FOLDER, "localization.afgpack").isFile());
		assertTrue(engineGot("nativeInit(en, " + DATA_FOLDER + ", "));
	}

	@Test
	@Config(qualifiers = "w480dp-h320dp-land-mdpi")
	public void tooSmallDisplayGetsTheWrongResolutionDialog()
	{
		StraySoulsActivity activity = start();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.wrong_resolution_message), shadowOf(dialog).getMessage());
		assertNull(gameView(activity));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void packThatCannotBeFetchedShowsRetryQuitDialog() throws Exception
	{
		File pack = new File(sServed, "data/dataAudio.afgpack");
		File aside = new File(sServed, "aside");
		pack.renameTo(aside);
		StraySoulsActivity activity = start();
		await(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.download_failed), shadowOf(dialog).getMessage());
		aside.renameTo(pack);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> gameView(activity) != null);
	}
}
