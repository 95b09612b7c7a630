/*
 * Plays a video clip stored inside a pack file full screen, with timed subtitles. onCreate reads
 * the pack name, byte offset, size, volume and subtitle list from the intent extras. It opens the
 * pack through a fresh PackFilesManager and starts the MediaPlayer at once, and surfaceCreated
 * attaches the display when the surface appears. A Handler re-posts mSubtitleUpdater every 100 ms
 * until onDestroy removes it. Completion, any touch or any setup error finishes the activity.
 */
package com.welberex.mediaplayer;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welberex.PackFilesManager;

import java.util.ArrayList;

public class MoviePlayerActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener
{
	private MediaPlayer mPlayer = null;
	private TextView mSubtitleView = null;
	private ArrayList<MoviesSubtitleItem> mSubtitles = null;
	private final Handler mHandler = new Handler();

	private final Runnable mSubtitleUpdater = new Runnable()
	{
		public void run()
		{
			// Polls the playback position; the first item whose inclusive range holds it wins,
			// otherwise the text is cleared. Example: at 1500 ms an item running 1000 to 2000 is
			// shown.
			int position = mPlayer.getCurrentPosition();
			String text = "";
			for (MoviesSubtitleItem item : mSubtitles)
			{
				if (position >= item.mStartMs && position <= item.mEndMs)
				{
					text = item.mText;
					break;
				}
			}
			mSubtitleView.setText(text);
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SurfaceView surface = new SurfaceView(this);
		surface.getHolder().addCallback(this);
		mSubtitleView = new TextView(this);
		mSubtitleView.setGravity(Gravity.CENTER);

		FrameLayout layout = new FrameLayout(this);
		layout.addView(surface);
		layout.addView(mSubtitleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(layout);

		Bundle extras = getIntent().getExtras();
		mSubtitles = extras.getParcelableArrayList("subtitles");

		try
		{
			PackFilesManager packFilesManager = new PackFilesManager();
			packFilesManager.Init(this);
			// Run before the asset lookup below, as in Test.onCreate; its result is not used here.
			packFilesManager.SetUpAndCheckResolutions(this);
			AssetFileDescriptor afd = packFilesManager.GetAssetFileDescriptorByName(extras.getString("packName"), true);

			mPlayer = new MediaPlayer();
			// The clip starts offset bytes past the start of the pack's region in the asset file
			// and runs for size bytes.
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset() + extras.getInt("offset"), extras.getInt("size"));
			float volume = extras.getFloat("volume");
			mPlayer.setVolume(volume, volume);
			mPlayer.setOnCompletionListener(this);
			mPlayer.prepare();
			mPlayer.start();
			// The first subtitle update runs right away; later ones follow every 100 ms.
			mHandler.post(mSubtitleUpdater);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			// Any setup failure closes the player screen.
			finish();
		}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		// Null when setup failed, in which case there is nothing to attach.
		if (mPlayer != null)
		{
			mPlayer.setDisplay(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	public void onCompletion(MediaPlayer player)
	{
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		finish();
		return true;
	}

	@Override
	protected void onDestroy()
	{
		// Stops the updater before releasing the player, so the updater does not run against a
		// released player.
		mHandler.removeCallbacks(mSubtitleUpdater);
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
}
