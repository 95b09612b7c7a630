package com.welberex;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.opengl.*;
import android.util.*;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.*;
import java.util.*;
import org.robolectric.android.controller.*;
import org.junit.Test;

public class GameViewTest extends GameTestBase
{
	@Test
	public void rendererReachesTheEngineOnlyAfterNativeInit() throws Exception
	{
		GameView view = startGame();
		GameRenderer bare = new GameRenderer(new GameView(view.getContext(), (AttributeSet) null));
		bare.onSurfaceChanged(null, 800, 480);
		bare.onDrawFrame(null);
		assertEquals(1, engine().size());
		GameRenderer renderer = new GameRenderer(view);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1024, 600);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		renderer.onSurfaceCreated(null, null);
		assertEquals(Arrays.asList("nativeInitGL()", "nativeResize(1024, 600, 800, 480)", "nativeUpdate()", "nativeContextLost()"), engine().subList(1, 5));
		view.SuspendNativeUpdate(true);
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
	}

	@Test
	public void activityPauseAndResumeReachTheEngine() throws Exception
	{
		ActivityController<?> controller = launch();
		await(() -> engineGot("nativeInit("));
		controller.pause().resume();
		assertEquals(Arrays.asList("nativeOnPauseMusic()", "nativeOnPause()", "nativeOnResume()"), engine().subList(1, 4));
	}

	@Test
	public void touchesAndKeysReachTheEngine() throws Exception
	{
		GameView view = startGame();
		PointerCoords[] coords = { new PointerCoords(), new PointerCoords() };
		coords[1].x = 30;
		view.onTouchEvent(obtain(0, 0, ACTION_DOWN, 10, 20, 0));
		view.onTouchEvent(obtain(0, 0, ACTION_POINTER_DOWN | 0x100, 10, 20, 0));
		view.onTouchEvent(obtain(0, 0, ACTION_MOVE, 2, new int[] { 0, 7 }, coords, 0, 1, 1, 0, 0, 0, 0));
		view.onTouchEvent(obtain(0, 0, ACTION_CANCEL, 10, 20, 0));
		assertTrue(view.onKeyDown(4, new KeyEvent(0, 4)) && view.onKeyUp(4, new KeyEvent(1, 4)) && view.onKeyDown(3, new KeyEvent(0, 3)));
		assertEquals(Arrays.asList("nativeOnTouchEvent(0, 10, 20, 0)", "nativeOnTouchEvent(0, 10, 20, 1)", "nativeOnTouchEvent(2, 0, 0, 0)", "nativeOnTouchEvent(2, 30, 0, 7)",
				"nativeOnTouchEvent(1, 10, 20, 0)", "nativeClearTouchTracks()", "nativeOnKeyEvent(0, 4, 0)", "nativeOnKeyEvent(1, 4, 0)"), engine().subList(1, 9));
	}

	@Test
	public void editTextReachesTheEngineOnceOnTheNextFrame() throws Exception
	{
		GameView view = startGame();
		Activity activity = (Activity) view.getContext();
		GameRenderer renderer = new GameRenderer(view);
		renderer.onDrawFrame(null);
		view.showEditText();
		idle();
		EditText edit = activity.findViewById(R.id.edit_text);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("Jo");
		edit.append("e");
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("nativeOnTextEdited(Joe)", "nativeUpdate()", "nativeUpdate()"), engine().subList(3, 6));
		view.hideEditText();
		idle();
		assertEquals(View.GONE, edit.getVisibility());
		InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
		view.ShowSoftKeyboard(true);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		view.ShowSoftKeyboard(false);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void engineDrivesLogosProgressAndLoadingScreen() throws Exception
	{
		GameView view = startGame();
		Activity activity = (Activity) view.getContext();
		ViewGroup root = (ViewGroup) view.getParent().getParent();
		view.StopLogos(false);
		view.SetProgressValue(0.5);
		view.afterLogos();
		idle();
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE, 50, R.id.game_view_container), Arrays.asList(visibility(activity, R.id.company_logo),
				visibility(activity, R.id.game_logo), ((ProgressBar) activity.findViewById(R.id.loading_progress)).getProgress(), root.getChildAt(root.getChildCount() - 1).getId()));
		view.StopLogos(true);
		new GameRenderer(view).onDrawFrame(null);
		view.afterLogos();
		idle();
		assertEquals(View.GONE, visibility(activity, R.id.game_logo));
		assertEquals(View.VISIBLE, visibility(activity, R.id.loading_layout));
		view.showGameLayout();
		idle();
		assertEquals(View.GONE, visibility(activity, R.id.loading_layout));
	}

	@Test
	public void nativeInitStateAndDxtPackName() throws Exception
	{
		GameView view = startGame();
		assertTrue(view.IsNativeInited());
		assertFalse(new GameView(view.getContext(), (AttributeSet) null).IsNativeInited());
		view.setTextureCompressionType(4);
		assertEquals("data_dxt", view.getDataPackName("data"));
	}
}
