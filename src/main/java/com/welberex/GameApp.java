/*
 * Holds one OpenFeintAPI, created at class load, for the whole process.
 */
package com.welberex;

import android.app.Application;

public class GameApp extends Application
{
	private static final OpenFeintAPI mOpenFeintAPI = new OpenFeintAPI();

	public static OpenFeintAPI getOpenFeintAPI()
	{
		return mOpenFeintAPI;
	}
}
