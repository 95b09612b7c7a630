// Stand-in for the AppsFlyer tracking SDK: logs tracked events.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib
{
	public static void sendTrackingWithEvent(Context context, String devKey, String eventName, String revenue)
	{
		Log.i("AppsFlyerLib", "event " + eventName + " revenue " + revenue);
	}
}
