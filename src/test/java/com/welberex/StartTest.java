package com.welberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.*;
import com.welberex.straysouls.*;
import java.io.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.junit.Test;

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
		StraySoulsActivity activity = launch().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.wrong_resolution_message), shadowOf(dialog).getMessage());
		assertNull(gameView(activity));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void packThatCannotBeFetchedShowsRetryQuitDialog() throws Exception
	{
		File pack = new File(sServed, "data/dataAudio.afgpack");
		File aside = new File(sServed, "aside");
		pack.renameTo(aside);
		StraySoulsActivity activity = launch().get();
		await(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.download_failed), shadowOf(dialog).getMessage());
		aside.renameTo(pack);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> gameView(activity) != null);
	}
}
