// Stand-in for the APK expansion zip library: opens the expansion files that exist as one ZipResourceFile.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class APKExpansionSupport
{
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException
	{
		String packageName = ctx.getPackageName();
		String folder = Environment.getExternalStorageDirectory() + "/Android/obb/" + packageName + "/";
		return getResourceZipFile(new String[] { folder + "main." + mainVersion + "." + packageName + ".obb", folder + "patch." + patchVersion + "." + packageName + ".obb" });
	}

	// A later zip overrides an earlier one for a name both hold.
	public static ZipResourceFile getResourceZipFile(String[] paths) throws IOException
	{
		ArrayList<File> files = new ArrayList<File>();
		for (String path : paths)
		{
			File file = new File(path);
			if (file.isFile())
				files.add(file);
		}
		return files.isEmpty() ? null : new ZipResourceFile(files);
	}
}
