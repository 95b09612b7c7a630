/*
 * Reads the download-related arrays from the app resources. getUrls also fills in each url's
 * format placeholders from the PackFilesManager.
 */
package com.welberex;

import android.content.Context;

public class ResValuesManager
{
	public static int[] getResolutions(Context context)
	{
		return context.getResources().getIntArray(R.array.resolutions);
	}

	public static int[] getResourcesSize(Context context)
	{
		return context.getResources().getIntArray(R.array.resources_size);
	}

	public static String[] getUrlsResolutions(Context context)
	{
		return context.getResources().getStringArray(R.array.urls_resolutions);
	}

	/** Each url is formatted with the data resolution (%1$s) and the textures name (%2$s). */
	public static String[] getUrls(Context context, PackFilesManager pfm)
	{
		// Each element is replaced in place by its formatted form before the array is returned.
		String[] urls = context.getResources().getStringArray(R.array.urls);
		for (int i = 0; i < urls.length; i++)
		{
			// Example: "x/%1$s_%2$s" with resolution "hd" and textures name "etc" becomes
			// "x/hd_etc".
			urls[i] = String.format(urls[i], pfm.GetDataResolution(), pfm.GetTexturesName());
		}
		return urls;
	}
}
