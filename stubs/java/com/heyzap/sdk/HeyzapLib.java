// Stand-in for the HeyZap SDK: logs check-ins.
package com.heyzap.sdk;

import android.content.Context;
import android.util.Log;

public class HeyzapLib
{
	public static void checkin(Context context, String spot)
	{
		Log.i("HeyzapLib", "checkin " + spot);
	}
}
