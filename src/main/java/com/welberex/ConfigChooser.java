/*
 * Picks an EGL config for a GLSurfaceView, and separately reads the GL extension string.
 * chooseConfig asks EGL twice: first for how many ES 2 renderable configs exist, then for the
 * configs themselves. It scans them with GetAttribute against the six sizes fixed at construction.
 * GetGLExtensionsString builds and tears down its own 1x1 pbuffer context through the EGL14 API
 * and shares no state with the chooser.
 */
package com.welberex;

import static android.opengl.EGL14.*;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Takes the first OpenGL ES 2.0 config with exactly the given colour sizes and at least the given
 * depth and stencil sizes, else the first config that EGL returns.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	/**
	 * Passed with EGL_RENDERABLE_TYPE to ask for ES 2 configs. Because it is a class member, it is
	 * also what the unqualified name means in GetGLExtensionsString, ahead of the static EGL14
	 * import.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;
	/**
	 * Wanted sizes in bits. Red, green, blue and alpha must match exactly, while depth and stencil
	 * are minimums.
	 */
	private int mRed, mGreen, mBlue, mAlpha, mDepth, mStencil;

	public ConfigChooser(int r, int g, int b, int a, int depth, int stencil)
	{
		mRed = r;
		mGreen = g;
		mBlue = b;
		mAlpha = a;
		mDepth = depth;
		mStencil = stencil;
	}

	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		int[] attributes = { EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
		int[] count = new int[1];
		// The first call passes a null array only to learn the count, so the second call can size
		// its array.
		egl.eglChooseConfig(display, attributes, null, 0, count);
		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, attributes, configs, configs.length, count);
		for (EGLConfig config : configs)
		{
			// Example: built with (8,8,8,0,16,0), a config with 8/8/8 colour, 0 alpha and 24 depth
			// passes; one with 8 alpha does not.
			if (GetAttribute(egl, display, config, EGL10.EGL_RED_SIZE) == mRed && GetAttribute(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreen
					&& GetAttribute(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlue && GetAttribute(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlpha
					&& GetAttribute(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= mDepth && GetAttribute(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= mStencil)
				return config;
		}
		// With no exact match, EGL's first result is used. The result is null only when EGL
		// returned no ES 2 config at all.
		return (configs.length > 0) ? configs[0] : null;
	}

	private int GetAttribute(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
	{
		int[] value = new int[1];
		// A failed query counts as 0, which passes only where the wanted size is 0.
		return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
	}

	/** The GL extensions of a throw-away EGL14 pbuffer context (ES 2 or 1); "" when EGL gives nothing. */
	public static String GetGLExtensionsString(boolean gles2)
	{
		String extensions = null;
		try
		{
			int version = gles2 ? 2 : 1;
			android.opengl.EGLDisplay display = eglGetDisplay(EGL_DEFAULT_DISPLAY);
			// Major and minor version go into two separate scratch arrays; only the initialisation
			// itself is needed.
			eglInitialize(display, new int[2], 0, new int[2], 1);
			android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
			int[] attributes = { EGL_RENDERABLE_TYPE, gles2 ? EGL_OPENGL_ES2_BIT : EGL_OPENGL_ES_BIT, EGL_SURFACE_TYPE, EGL_PBUFFER_BIT, EGL_NONE };
			// Only one matching config is requested, and both the context and the surface below
			// are made from it.
			eglChooseConfig(display, attributes, 0, configs, 0, 1, new int[1], 0);
			android.opengl.EGLContext context = eglCreateContext(display, configs[0], EGL_NO_CONTEXT, new int[] { EGL_CONTEXT_CLIENT_VERSION, version, EGL_NONE }, 0);
			android.opengl.EGLSurface surface = eglCreatePbufferSurface(display, configs[0], new int[] { EGL_WIDTH, 1, EGL_HEIGHT, 1, EGL_NONE }, 0);
			// glGetString needs a current context, which is why the 1x1 pbuffer surface is made at
			// all.
			eglMakeCurrent(display, surface, surface, context);
			extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
			// Unbinds before destroying the surface and context, then terminates the display.
			eglMakeCurrent(display, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
			eglDestroySurface(display, surface);
			eglDestroyContext(display, context);
			eglTerminate(display);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		// An exception and a null string from GL both end as the empty string.
		return (extensions == null) ? "" : extensions;
	}
}
