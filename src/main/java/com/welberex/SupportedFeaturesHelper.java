/*
 * Keeps the feature names that Init parses in a static array, and the is-methods test that array
 * by exact name. Until Init runs, every check sees an empty list.
 */
package com.welberex;

import android.content.Context;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Reads the comma separated feature list of the application's meta-data SUPPORTED_FEATURES.
 */
public class SupportedFeaturesHelper
{
	private static String[] mSupportedFeatures = new String[0];

	public static void Init(Context context)
	{
		Bundle metadata = Test.GetAppMetadata(context);
		String features = (metadata == null) ? null : metadata.getString("SUPPORTED_FEATURES");
		// Example: " apk_expansions , obb_packs " is trimmed and split into two names. A blank or
		// missing value gives no features.
		mSupportedFeatures = (features == null || features.trim().length() == 0) ? new String[0] : features.trim().split("\\s*,\\s*");
	}

	public static String[] getSupportedFeatures()
	{
		return mSupportedFeatures;
	}

	private static boolean IsSupported(String feature)
	{
		return Arrays.asList(mSupportedFeatures).contains(feature);
	}

	public static boolean isApkExpansionsSupported()
	{
		return IsSupported("apk_expansions");
	}

	public static boolean isOBBPacksSupported()
	{
		return IsSupported("obb_packs");
	}

	public static boolean isResourcesUpdatable()
	{
		return IsSupported("updatable_resources");
	}

	public static boolean isOpenFeintDisabled()
	{
		// Inverted: OpenFeint counts as disabled unless "openfeint" is listed.
		return !IsSupported("openfeint");
	}
}
