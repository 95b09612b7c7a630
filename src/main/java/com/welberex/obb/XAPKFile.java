package com.welberex.obb;

/**
 * Describes one APK expansion file: main or patch, its version and its size in bytes.
 */
public class XAPKFile
{
	public final boolean mIsMain;
	public final int mFileVersion;
	public final long mFileSize;

	public XAPKFile(boolean isMain, int fileVersion, long fileSize)
	{
		mIsMain = isMain;
		mFileVersion = fileVersion;
		mFileSize = fileSize;
	}
}
