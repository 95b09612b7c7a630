/*
 * Game activity that fills in the settings hooks of its base activity. Analytics, leaderboard and
 * billing values come from string resources, and the GLES2 and other hooks return fixed values.
 * Orientation is reapplied on creation and on each configuration change.
 */
package com.welberex.straysouls;

import android.content.res.Configuration;
import android.os.Bundle;

import com.welberex.Test;
import com.welberex.straysoulsFull.R;
import com.openfeint.api.OpenFeintSettings;

public class StraySoulsActivity extends Test {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is set only after the superclass has finished creating the activity.
		setupOrientationForActivity(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Repeated here because Android calls this without recreating the activity.
		setupOrientationForActivity(this);
	}	
	
	@Override
	protected String getFlurryAPIKey() {
		return getString(R.string.flurryAPIKey);
	}
	
	@Override
	protected OpenFeintSettings getOpenFeintSettings() {
		// Four string resources, in order: game name, key, secret, then ID.
		return new OpenFeintSettings(getString(R.string.openfeintGameName), getString(R.string.openfeintGameKey), 
                getString(R.string.openfeintGameSecret), getString(R.string.openfeintGameID));
	}

	@Override
	protected String getBillingTypeString() {
		return getString(R.string.billingType);
	}
	
	@Override
	public boolean IsSupportedGles2()
	{
		return true;		
	}

	@Override
	protected String getScoreLoopSecret() {
		return null;
	}
	
	@Override
	protected String GetTapicaUrl()
	{
		return "http://localhost?testarg";
	}
	
	
}
