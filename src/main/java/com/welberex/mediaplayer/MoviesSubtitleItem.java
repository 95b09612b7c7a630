/*
 * Holds one subtitle line with its start and end in milliseconds. It is Parcelable so a list of
 * items can travel as an Intent extra to MoviePlayerActivity.
 */
package com.welberex.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class MoviesSubtitleItem implements Parcelable
{
	public final String mText;
	public final int mStartMs;
	public final int mEndMs;

	public MoviesSubtitleItem(String text, int startMs, int endMs)
	{
		mText = text;
		mStartMs = startMs;
		mEndMs = endMs;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Written in the order createFromParcel reads them back; changing one order without the
		// other mixes up the fields.
		dest.writeString(mText);
		dest.writeInt(mStartMs);
		dest.writeInt(mEndMs);
	}

	public static final Parcelable.Creator<MoviesSubtitleItem> CREATOR = new Parcelable.Creator<MoviesSubtitleItem>()
	{
		public MoviesSubtitleItem createFromParcel(Parcel in)
		{
			return new MoviesSubtitleItem(in.readString(), in.readInt(), in.readInt());
		}

		public MoviesSubtitleItem[] newArray(int size)
		{
			return new MoviesSubtitleItem[size];
		}
	};
}
