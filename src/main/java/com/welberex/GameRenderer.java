/*
 * Forwards the GLSurfaceView renderer callbacks to the GameView: surface creation goes to
 * glSurfaceCreated, size changes to resizeGame and each frame to renderGame.
 */
package com.welberex;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
	private GameView mGameView = null;

	public GameRenderer(GameView view)
	{
		mGameView = view;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		mGameView.glSurfaceCreated(gl, config);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		mGameView.resizeGame(width, height);
	}

	public void onDrawFrame(GL10 gl)
	{
		mGameView.renderGame();
	}
}
