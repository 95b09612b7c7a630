package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.welberex.straysouls.StraySoulsActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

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
		assertEquals(Arrays.asList("nativeInitGL()", "nativeResize(1024, 600, 800, 480)"), engine().subList(1, 3));
		renderer.onDrawFrame(null);
		assertTrue(engineGot("nativeUpdate()"));
		renderer.onSurfaceCreated(null, null);
		assertTrue(engineGot("nativeContextLost()"));
		view.SuspendNativeUpdate(true);
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
		view.SuspendNativeUpdate(false);
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
	}

	@Test
	public void activityPauseAndResumeReachTheEngine() throws Exception
	{
		ActivityController<StraySoulsActivity> controller = launch();
		await(() -> engineGot("nativeInit("));
		controller.pause();
		assertEquals(Arrays.asList("nativeOnPauseMusic()", "nativeOnPause()"), engine().subList(1, 3));
		controller.resume();
		assertTrue(engineGot("nativeOnResume()"));
	}

	@Test
	public void touchesAndKeysReachTheEngine() throws Exception
	{
		GameView view = startGame();
		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pointers[1].id = 7;
		pointers[0].id = 0;
		coords[0].x = 10;
		coords[1].x = 30;
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 20, 0));
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		assertEquals(Arrays.asList("nativeOnTouchEvent(0, 10, 20, 0)", "nativeOnTouchEvent(0, 10, 0, 1)",
				"nativeOnTouchEvent(2, 10, 0, 0)", "nativeOnTouchEvent(2, 30, 0, 7)", "nativeOnTouchEvent(1, 10, 20, 0)",
				"nativeClearTouchTracks()", "nativeOnKeyEvent(0, 4, 0)", "nativeOnKeyEvent(1, 4, 0)"), engine().subList(1, 9));
	}

	@Test
	public void editTextReachesTheEngineOnceOnTheNextFrame() throws Exception
	{
		GameView view = startGame();
		StraySoulsActivity activity = (StraySoulsActivity) view.getContext();
		GameRenderer renderer = new GameRenderer(view);
		renderer.onDrawFrame(null);
		view.showEditText();
		shadowOf(activity.getMainLooper()).idle();
		EditText edit = activity.findViewById(R.id.edit_text);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("Jo");
		edit.append("e");
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertEquals(1, engine().stream().filter(call -> call.startsWith("nativeOnTextEdited")).count());
		assertTrue(engineGot("nativeOnTextEdited(Joe)"));
		view.hideEditText();
		shadowOf(activity.getMainLooper()).idle();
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
		StraySoulsActivity activity = (StraySoulsActivity) view.getContext();
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.game_view_container).getParent();
		view.StopLogos(false);
		view.SetProgressValue(0.5);
		view.afterLogos();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.company_logo).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.game_logo).getVisibility());
		assertEquals(50, ((ProgressBar) activity.findViewById(R.id.loading_progress)).getProgress());
		assertEquals(R.id.game_view_container, root.getChildAt(root.getChildCount() - 1).getId());
		view.StopLogos(true);
		new GameRenderer(view).onDrawFrame(null);
		view.afterLogos();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.game_logo).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());
		view.showGameLayout();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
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
