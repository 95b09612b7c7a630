// Stand-in for the Play expansion downloader's helpers: expansion file names and presence checks.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName(), fileName);
		// deleteFileOnMismatch is ignored; the library deletes a file of the wrong size when it is
		// true.
		return file.isFile() && file.length() == fileSize;
	}
}
