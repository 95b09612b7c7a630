/*
 * Looks up an expected expansion file by kind. GetXApk returns the first main or patch entry
 * found, or null when none has that kind.
 */
package com.welberex.obb;

/**
 * The expansion files the application expects.
 */
public class XAPKFileColl
{
	private XAPKFile[] mXApks;

	public XAPKFileColl(XAPKFile[] xApks)
	{
		mXApks = xApks;
	}

	public XAPKFile GetXApk(boolean isMain)
	{
		for (XAPKFile xApk : mXApks)
		{
			if (xApk.mIsMain == isMain)
				return xApk;
		}
		return null;
	}

	public XAPKFile[] GetXApksArray()
	{
		return mXApks;
	}
}
