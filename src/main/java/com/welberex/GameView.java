/*
 * Connects an OpenGL ES 2.0 surface to a native game engine through JNI, and forwards many engine
 * requests to the hosting activity. The two-argument constructor installs the context factory,
 * config chooser and renderer. It then starts a background thread that runs nativeInit and, once
 * that returns, sets mNativeInited. Surface creation and resizes that arrive before GL init are
 * only stored. renderGame later calls initOpenGL and replays the stored size, then drives
 * nativeUpdate each frame. Every engine-state call runs under mRendererLock, so the init thread,
 * frame updates, pause/resume and resizes never overlap.
 */
package com.welberex;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.welberex.mediaplayer.MoviePlayerActivity;
import com.welberex.mediaplayer.MoviesSubtitleItem;
import com.welberex.moregames.api.LaunchEnum;
import com.welberex.pack.ResFileReader;
import com.welberex.sponsorpay.Offer;
import com.welberex.sponsorpay.Rewarder;
import com.appsflyer.AppsFlyerLib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(7)
public class GameView extends GLSurfaceView 
{
    public static final String LOG_TAG = "GameView";
    private Test mActivity = null;
    private PackFilesManager mPackFilesManager = null;
    /**
     * Guards engine state for the init thread, per-frame updates, GL init, resize, pause/resume
     * and render-mode switches; Lock() and Unlock() let other code bracket its own native calls
     * with the same lock.
     */
    private ReentrantLock mRendererLock = new ReentrantLock();
    /**
     * Becomes true only inside initOpenGL, after nativeInitGL; until then renderGame retries GL
     * init each frame and resizeGame only records the size.
     */
    private AtomicBoolean mGLInited = new AtomicBoolean(false);
    /**
     * Set by the init thread after nativeInit returns and the renderer lock is released; pause,
     * resume and initOpenGL do nothing while it is false.
     */
    private AtomicBoolean mNativeInited = new AtomicBoolean(false);
    /**
     * Set when the movie activity is launched and cleared in onResume, so IsMoviePlaying reports
     * true from launch until this view resumes.
     */
    private boolean mPlayingMovie = false;
    /**
     * Stored by glSurfaceCreated on the first surface creation; initOpenGL receives it later from
     * renderGame.
     */
    private EGLConfig mGLConfig = null;
    /**
     * Width and height buffered by resizeGame before GL init; renderGame passes them to resizeGame
     * again right after initOpenGL.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * 0 selects the unsuffixed data pack and 1 to 4 select a suffix in getDataPackName; the init
     * thread also passes it to nativeInit, using whatever value it holds when that thread reads
     * it.
     */
    private int textureCompressionType = 0;
    private String m_glExtensionsString = null;
    /**
     * Latest text from the edit field, waiting for the next frame; null means nothing pending, and
     * mEditLock guards every read and write.
     */
    private String mEditString = null;
    private ReentrantLock mEditLock = new ReentrantLock();
    private FlurryRewardAPI flurryRewardAPI;
    /**
     * Parameters gathered by AddFlurryParam for the next SendFlurryEvent; a repeated name
     * overwrites its earlier value.
     */
    private Map<String, String> flurryParams = new HashMap<String, String>();

    /**
     * mRendererLock is a ReentrantLock, so each Lock() needs a matching Unlock() on the same
     * thread, and Unlock() without holding it throws IllegalMonitorStateException.
     */
    public void Lock()
    {
        mRendererLock.lock();
    }
    
    public void Unlock()
    {
        mRendererLock.unlock();
    }
    
    public boolean IsNativeInited()
    {
        return mNativeInited.get();
    }

    public void StopLogos(boolean hide_game_logo)
    {
    	mActivity.StopLogos(hide_game_logo);
    }
    
    public void SetProgressValue(double val)
    {
    	mActivity.SetProgressValue(val);
    }
    
    public void OpenEmailApp()
    {
        // Any Throwable from the activity is printed and swallowed, so the caller never gets an
        // exception back; the other wrapped forwarders below follow the same pattern.
        try 
        {
			mActivity.showNewsSubscriber();
		} 
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
    
    public void ShowBrowser(int urlID)
    {
        try 
        {
			mActivity.ShowBrowser(urlID);
		} 
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
        
    public void EnableInAppPurchases()
    {
        mActivity.EnableInAppPurchases();
    }
    
    public boolean RequestPurchase(String strPurchaseId)
    {
    	Log.d("Purchase", "RequestPurchase:" + strPurchaseId);
    	// Returns the activity's answer unchanged, after logging the product id.
    	return mActivity.RequestPurchase(strPurchaseId);
    }
    
    public boolean RestorePurchase()
    {
    	Log.d("Purchase", "RestorePurchase:");
    	return mActivity.RestorePurchase();
    }
    
    /**
     * Layout-inflation constructor; it sets no activity, pack manager, renderer or init thread, so
     * those fields keep their defaults.
     */
    public GameView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        
        Log.v("gameview", "contructor");
    }
    
    public GameView(Test context, String glExtensionsString) 
    {
        super(context);

        mActivity = context;
        m_glExtensionsString = glExtensionsString;
        mPackFilesManager = context.GetPackFilesManager();
        // GLSurfaceView needs the context factory and config chooser set before setRenderer, which
        // starts the GL thread and fixes them.
        setEGLContextFactory(new ContextFactory());
        setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 16, 0));
        setRenderer(new GameRenderer(this));
        setRenderMode(RENDERMODE_CONTINUOUSLY);

        // Besides making directories, this call starts the native init thread; a false result only
        // means the files directory was unavailable.
        if(!createDirectories())
        {
        	Log.e(LOG_TAG, "Cant't create data directories");
        }
    }

    @Override
    public void onPause() 
    {
        // super.onPause pauses the GL thread first; the engine is then paused under the lock so no
        // frame update runs between the two native calls.
        super.onPause();
        if(mNativeInited.get())
        {
	        mRendererLock.lock();
	        nativeOnPauseMusic();
	        nativeOnPause();
	        mRendererLock.unlock();
        }
    }
    
    /**
     * Pauses only the engine's timing, without the music pause that onPause also does.
     */
    public void onPauseTime()
    {
        if(mNativeInited.get())
        {
	        mRendererLock.lock();
	        nativeOnPause();
	        mRendererLock.unlock();
        }
    }

    @Override
    public void onResume() 
    {
        super.onResume();
                
        // Returning to this view means any launched movie has ended, so the flag is cleared even
        // if native init has not finished.
        mPlayingMovie = false;
              
        if(mNativeInited.get())
        {
	        mRendererLock.lock();
	        // Resumes the engine only; music paused in onPause is not resumed here.
	        nativeOnResume();
	        mRendererLock.unlock();
        }
    }
    
    public void onResumeTime() 
    {
        if(mNativeInited.get())
        {
	        mRendererLock.lock();
	        nativeOnResume();
	        mRendererLock.unlock();
        }
    }

    private static class ContextFactory implements GLSurfaceView.EGLContextFactory 
    {
        /**
         * EGL_CONTEXT_CLIENT_VERSION, which EGL10 does not define; with the value 2 in attrib_list
         * it requests an OpenGL ES 2.0 context.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) 
        {
            Log.w("gameview", "creating OpenGL ES 2.0 context");
            // Drains errors left over from earlier EGL calls so the check after eglCreateContext
            // reports only that call's errors.
            checkEglError("Before eglCreateContext", egl);
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) 
        {
            egl.eglDestroyContext(display, context);
        }
    }

    private static void checkEglError(String prompt, EGL10 egl) 
    {
        int error;
        // Loops until eglGetError reports EGL_SUCCESS, logging each pending code in hex with the
        // prompt, so nothing stale remains for the next check.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) 
        {
            Log.e("gameview", String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    /**
     * Order matters: getDataPackName maps compression type n to element n - 1, so type 1 gives
     * "etc" and type 4 gives "dxt".
     */
    private static String[] dataPackSuffix = {"etc", "pvrtc", "atc", "dxt" };
 
    public String getDataPackName(String name)
    {
    	// Types 1 to 4 pick a suffix by index type - 1, so type 2 turns "data" into "data_pvrtc".
    	// Any other value, including 0 and negatives, returns name unchanged.
    	return (textureCompressionType <= dataPackSuffix.length && textureCompressionType > 0) ? (name + '_' + dataPackSuffix[textureCompressionType - 1]) : name;
    } 
    
    public void setTextureCompressionType(int type)
    {
    	textureCompressionType = type;
    }
    
    /**
     * Returns false only when getFilesDir() is null; otherwise it returns true right after
     * starting the init thread, before nativeInit has finished.
     */
    public boolean createDirectories()
    {
        File dataPath = mActivity.getFilesDir();
        
        if (dataPath == null)
        {
            Log.e(LOG_TAG, "Can't getFilesDir(), maybe SD Card problem");
            return false;
        }
        else
        {
            // Data lives in <files dir>/<app_name>, and user data in its "user" subdirectory.
            String dataDir = dataPath.getPath() + "/" + mActivity.getResources().getString(R.string.app_name);
            
            final String userDataDir = dataDir + "/user";
            
            File path = new File(userDataDir, "");
            // mkdirs results are ignored; creating the user directory already creates dataDir, so
            // the second call matters only if the first failed part way.
            path.mkdirs();
    
            path = new File(dataDir, "");
            path.mkdirs();

            // Collected on the calling thread so the init thread gets the array ready-made through
            // the final local.
            final String[] supportedFeatures = SupportedFeaturesHelper.getSupportedFeatures();
            
            // Native engine initialisation runs off the UI thread
            Thread thread = new Thread() {
                
                @Override
                public void run() 
                {
                	// Holding the renderer lock during nativeInit makes frame updates, resizes and
                	// pause/resume wait until init is complete.
                	mRendererLock.lock();
                	nativeInit(mPackFilesManager.GetSupportedLanguage(),
                			   mPackFilesManager.GetDataFolder(),
                			   userDataDir,
                               mPackFilesManager.GetPlatformType(),
                               textureCompressionType,
                               m_glExtensionsString, 
                               mActivity.getUDID(),
                               supportedFeatures);
                    mRendererLock.unlock();
                    
                    // Set only after unlock, so any thread that sees true can take the lock and
                    // find the engine initialised.
                    mNativeInited.set(true);
                }
            };
                
            thread.start();
        }
        
        return true;
    }
    
    public void afterLogos()
    {
    	// Before GL init the activity is asked to show the game view; once GL is ready it goes
    	// straight to the loading screen.
    	if(!mGLInited.get())
    		mActivity.requestShowGameView();
    	else
    		mActivity.launchLoadingScreen();
    }
    
    public void initOpenGL(EGLConfig config)
    {
    	
    	// Does nothing while native init is still running; renderGame calls this every frame until
    	// mNativeInited turns true.
    	if(mNativeInited.get())
    	{
	        mRendererLock.lock();
	        Log.w(LOG_TAG, "EGL INIT");
	        nativeInitGL();
	        mGLInited.set(true);
	        mRendererLock.unlock();
	        // Called after releasing the renderer lock so the activity's work does not run while
	        // frames are blocked.
	        mActivity.requestShowGameView();
    	}
    	
    }
  
    public void showGameLayout()
    {
    	// View hierarchy changes must run on the UI thread, so the call is posted there instead of
    	// running on the calling thread.
    	mActivity.runOnUiThread(new Runnable() {
			
			public void run() 
			{
				mActivity.showGameLayout();
			}
		});
    }
    
    public void renderGame()
     {
    	// Until GL is initialised a frame only tries initOpenGL and then replays the buffered
    	// size; if init is still waiting, resizeGame just stores the size again.
    	if(!mGLInited.get())
    	{
    		initOpenGL(mGLConfig);
    		resizeGame(mWidth, mHeight);
    	}
    	else
    	{
	        mRendererLock.lock();
	        
	        // Lock order is always renderer then edit; OnEditTextChanged takes only mEditLock, so
	        // the UI thread can post text without waiting for a whole frame.
	        mEditLock.lock();
	        if(mEditString != null) 
	        {
	        	nativeOnTextEdited(mEditString);
	        	// Clearing after delivery sends each edit to the engine once; later frames skip it
	        	// until new text arrives.
	        	mEditString = null;
	        }
	        mEditLock.unlock();
	        
	        nativeUpdate();
	        mRendererLock.unlock();
    	}
    }
  
    public void SuspendNativeUpdate(Boolean bVal)
    {
    	mRendererLock.lock();
    	// true makes frames render only on requestRender, which stops nativeUpdate calls; false
    	// restores one frame per display cycle.
    	if (bVal)
    		setRenderMode(RENDERMODE_WHEN_DIRTY);
    	else
    		setRenderMode(RENDERMODE_CONTINUOUSLY);
    	mRendererLock.unlock();
    }
    
    public void glSurfaceCreated(GL10 gl, EGLConfig config)
    {
    	// A second surface creation after GL init means the previous context and its GL objects
    	// were lost, so the engine must rebuild them; the first creation only stores the config.
    	if(mGLInited.get())
    	{
    		onContextLost();
    	}
    	else
    	{
    		mGLConfig = config;
    	}
    }
    
    public void onContextLost() 
    {
        nativeContextLost();
    }
    
    public void resizeGame(int width, int height)
    {
    	// Before GL init the size is only stored; renderGame applies it once initOpenGL succeeds.
    	if(!mGLInited.get())
    	{
    		mWidth = width;
    		mHeight = height;
    	}
    	else
    	{
	        mRendererLock.lock();
	        Log.w(LOG_TAG, "EGL RESIZE " + width + ":" + height);
	        
	        Point resSize = mPackFilesManager.GetPlatformResourceSize();
	
	        // Gives the engine both the surface size and the platform's resource size, so it can
	        // scale assets authored for the latter.
	        nativeResize(width, height, resSize.x, resSize.y);
	        mRendererLock.unlock();
    	}
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        switch (keyCode) 
        {
            // Back is handed to the engine and consumed so the system does not close the activity;
            // Home is consumed without reaching the engine.
            case KeyEvent.KEYCODE_BACK:
                nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
        	default:
        		return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override 
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
            nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
            return true;
        }
        else
        	return super.onKeyUp(keyCode, event);
    }
    
    @Override 
    public boolean onTouchEvent(final MotionEvent event) 
    {
        // ACTION_MASK strips the pointer index bits, so multi-touch down/up events match the
        // POINTER cases below.
        int event_action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (event_action) 
        {
        	case MotionEvent.ACTION_DOWN:
            	// Engine event codes are 0 for down, 1 for up and 2 for move; the first finger
            	// always has pointer index 0.
            	nativeOnTouchEvent(0, event.getX(), event.getY(), event.getPointerId(0));
        		break;

            case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_CANCEL:
        		nativeOnTouchEvent(1, event.getX(), event.getY(), event.getPointerId(0));	
        		// Up or cancel means the last finger is gone, so the engine drops all tracked
        		// touches, including any whose own up event never arrived.
        		nativeClearTouchTracks();
        		break;

        	case MotionEvent.ACTION_POINTER_DOWN:
            	// The index sits in the high byte of the action; for action 0x0105 the masked
            	// value is 5 (POINTER_DOWN) and (0x0105 & 0xff00) >> 8 gives index 1.
            	int pointer_index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            	nativeOnTouchEvent(0, event.getX(pointer_index), event.getY(pointer_index), event.getPointerId(pointer_index));
        		break;

            case MotionEvent.ACTION_POINTER_UP:
            	pointer_index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            	nativeOnTouchEvent(1, event.getX(pointer_index), event.getY(pointer_index), event.getPointerId(pointer_index));
            	break;
    
        	case MotionEvent.ACTION_MOVE:
                // A move event carries positions for every active pointer, so each one is reported
                // with its stable pointer id.
                for (int i = 0; i < event.getPointerCount(); ++i)
                    nativeOnTouchEvent(2, event.getX(i), event.getY(i), event.getPointerId(i));
        		break;
 
            default:
            	// Other actions are left unconsumed so the framework can handle them.
            	return false;
        }
        
        return true;
    }
    
    public void showEditText()
    {
    	mActivity.showEditText();
    }
    
    public void hideEditText()
    {
    	mActivity.hideEditText();
    }
    
    public void ShowToRatingRequest(boolean showChoiceKind)
    {
        try 
        {
			mActivity.showRateMyApp(showChoiceKind);
		} 
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
    
    public void GameFeedHide()
    {
    	try 
        {
        		mActivity.GameFeedHide();
		} 
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
    
    public void GameFeedShow()
    {
    	try 
        {
        		mActivity.GameFeedShow();
		} 
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
    
    public void EnableGameCenterAPI(int api)
    {
    	try
    	{
    		// Only api values 0 and 1 do anything, and only when the activity's version check
    		// returns false and the feature is not disabled; other values are ignored silently.
    		if(!mActivity.IsAmazonVersion())
    		{
	    		switch(api)
	        	{
	        	case 0:
	        	case 1:
	        		if(!SupportedFeaturesHelper.isOpenFeintDisabled())
	        			mActivity.EnableOpenFeint();
	        		break;
	        	}
    		}
    	}
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
    
    public void ShowDashboard(int api, int winID)
    {
    	try
    	{
    		if(!mActivity.IsAmazonVersion())
    		{
	    		switch(api)
	        	{
	        	case 0:
	        	case 1:
	        		if(!SupportedFeaturesHelper.isOpenFeintDisabled())
	        			GameApp.getOpenFeintAPI().ShowDashboard(winID);
	        		break;
	        	}
    		}
    	}
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
    
    public void SubmitAchievement(int api, String achieveID)
    {
    	try
    	{
    		if(!mActivity.IsAmazonVersion())
    		{
	    		switch(api)
	        	{
	        	case 0:
	        	case 1:
	        		if(!SupportedFeaturesHelper.isOpenFeintDisabled())
	               		GameApp.getOpenFeintAPI().SubmitAchievement(achieveID, this);
	        		break;
	        	}
    		}
    	}
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
    
    public void SubmitHighscore(int api, int score, String leaderboardID)
    {
    	try
    	{
    		if(!mActivity.IsAmazonVersion())
    		{
	    		switch(api)
	        	{
	        	case 0:
	        	case 1:
	        		if(!SupportedFeaturesHelper.isOpenFeintDisabled())
	        			GameApp.getOpenFeintAPI().SubmitHighscore(score, leaderboardID, this);
	        		break;
	        	}
    		}
    	}
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
        
    public void RetrieveScore(int api, int range, int leaderBoard) 
    {
    }
   
    public void OnEditTextChanged(String editString)
    {
    	mEditLock.lock();
    	// Only the newest text is kept; if several edits arrive between frames, only the last
    	// reaches nativeOnTextEdited.
    	mEditString = editString;
    	mEditLock.unlock();
    }
    
    public void ShowAarkiOffers(int productId)
    {
        try 
        {
        	mActivity.ShowAarkiOffers(productId);
		} 
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
    
    public void RequestAarkiRewards(int productId)
    {
        try 
        {
        	mActivity.RequestAarkiRewards(productId);
		} 
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
    
    public void ShowFlurryOffers(String placeName)
    {
        try 
        {
        	mActivity.ShowFlurryOffers(placeName);
		} 
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
    
    
    public void EnableFlurryRewardAPI()
    {
    }
    
    public void RequestFlurryRewards(long installTime)
    {
    	try 
        {
        	// Passes this view with the install time, so reward results can reach the native
        	// reward callbacks.
        	mActivity.RequestRewards(this, installTime);
		} 
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
    
    public void InstallExternalApk(File apk)
    {
    	mActivity.InstallExternalApk(mActivity, apk);
    }
    
    public String GetPurchaseNameById(String strProductId)
    {
    	return nativeGetPurchaseNameById(strProductId);
    }
    
    public void RequestGlobalTimestamp(final String strNtpServerName)
    {
    	
    }
    
    public void UnpackAndInstallWallpaper(String strResId)
    {
    	String strDataFolder = mPackFilesManager.GetDataFolder();
    	AssetFileDescriptor assets_fd = null;
    	try 
    	{
			// The wallpaper pack is read from the packaged assets; an IOException here or below
			// logs and returns without installing anything.
			assets_fd = mPackFilesManager.GetAssetFileDescriptor("dataWallpapers.afgpack", null);
		} 
    	catch (IOException e) 
		{
			e.printStackTrace();
			return;
		}
        
        if(assets_fd == null)
        {
        	Log.e(LOG_TAG, "xxx: can not load wallpapers!");
        }
        else
        {
        	ResFileReader resFileReader;
        	try 
        	{
				resFileReader = new ResFileReader(assets_fd.createInputStream());
			} 
        	catch (FileNotFoundException e) 
			{
				e.printStackTrace();
				return;
			} 
        	catch (IOException e) 
			{
				e.printStackTrace();
				return;
			}

			// The entry is written as <data folder>/<resId>.apk, so a resId of "blue" yields
			// "blue.apk".
			File outFile = new File(strDataFolder, strResId + ".apk");
			resFileReader.ExtructResource(strResId, outFile);
			resFileReader.Close();
			
			// These checks only log the file's state; the install below is attempted either way.
			if(outFile.isFile() && outFile.canRead())
		    	Log.d(LOG_TAG, "xxx: outFile.isFile true");
			else
				Log.d(LOG_TAG, "xxx: outFile.isFile false");
			
			if(outFile.canWrite())
		    	Log.d(LOG_TAG, "xxx: can write it!");
			else
				Log.e(LOG_TAG, "xxx: can not write it!!!!!!");
				
			InstallExternalApk(outFile);
			// Deletion is only scheduled for when the VM exits, so the file stays in place while
			// the installer reads it.
			outFile.deleteOnExit();
        }
    }
    
    public void Twitter_Logout()
    {
    	try 
    	{
	        mActivity.mSocialConnect.Twitter_Logout();
		} 
    	catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
    
    public boolean  Twitter_IsAuthValid()
    {
    	// Stays false if the social connector throws, so a failure reads as no valid
    	// authorisation.
    	boolean res = false;
    	
    	try 
    	{
	        res = mActivity.mSocialConnect.IsTweetAuthValid();
		} 
    	catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    	
        
        return res;
    }
  
    public int Twitter_Authenticate(String strUser, String strPass)
    {
        int res = 0;
        try 
        {
        	// Returns 1 when TweetAuthorize() returns null and 0 otherwise; an exception also
        	// leaves 0.
        	res = (mActivity.mSocialConnect.TweetAuthorize() == null) ? 1 : 0; 
		} 
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
        
        return res;
    }
    
    public int Twitter_SendMessage(String strMessage)
    {
        int res = 0;
        try 
        {
	        res = mActivity.mSocialConnect.TwitterSendMessage(strMessage);
		} 
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
        
        return res;
    }      
    
    public int Sposorpay_RequestRewards(String strAppID, String strSecretKey, String strSecurityToken, String strPlayer, String strOfferTypes)
    {
    	HashMap<String, String> customParams = new HashMap<String, String>();
    	// Offer types go to the rewarder only as the custom parameter "offer_types".
    	customParams.put("offer_types", strOfferTypes);
    	final Rewarder rewarder = new Rewarder(mActivity, strPlayer, strAppID, customParams, strSecretKey, new Rewarder.LoadingStatusListener() {
    		
    		public void onOffersRecieved(String metadata, List<Offer> allOffers)
    		{
    			// Status codes sent to the engine: 0 when offers arrive, 1 when none are
    			// available, 2 on a request error, each with the metadata string.
    			nativeOnSponsorpayOffers(0, metadata);
    		}
    		
    		public void onNoOffersAvailable(String metadata)
    		{
    			nativeOnSponsorpayOffers(1, metadata);
    		}
    		
    		public void onOffersRequestError(String metadata)
    		{
    			nativeOnSponsorpayOffers(2, metadata);
    		}
    	});
    	// Start runs on the UI thread; this method always returns 0 at once, and results reach the
    	// engine only through the listener.
    	mActivity.runOnUiThread(new Runnable() {
			
			public void run() 
			{
				rewarder.Start();
			}
		});
        return 0;
    }
   
    public int Sposorpay_RequestCurrency(String strAppID, String strSecretKey, String strSecurityToken, String strPlayer)
    {
    	// Builds a rewarder with no listener and no custom parameters, then starts the coin fetch
    	// on the calling thread; this view is handed to the connector, and the return is always 0.
    	new Rewarder(mActivity, strPlayer, strAppID, null, strSecretKey, null).CreateConnector(strSecurityToken, this).fetchDeltaOfCoins();
        return 0;
    }  
    
    public int Sposorpay_RequestFeatures(final String strAppID, final String strPlayer, final String strSecurityToken)
    {
    	mActivity.runOnUiThread(new Runnable() {
			
			public void run() 
			{
				mActivity.SponsorPayRequestFeatureUnlockStatus(strAppID, strPlayer, strSecurityToken);
			}
		});
        return 0;
    }
    
    public void Sposorpay_ShowSponsorPayFeatureUnlockWall(String strAppID, String strPlayer, 
    		String strOfferTypes, String unlockItemId,   String unlockItemName)
    {
    	// An empty item name becomes null before forwarding; a null name stays null.
    	if ("".equals(unlockItemName)) unlockItemName = null;
    	mActivity.ShowSponsorPayFeatureUnlockWall(strAppID, strPlayer, strOfferTypes, unlockItemId, unlockItemName);
    }
    
    public void Sposorpay_ShowOfferwall(String strAppID, String strPlayer, String strOfferTypes)
    {
	    try 
	    {
	    	mActivity.ShowSponsorPayOfferwall(strAppID, strPlayer, strOfferTypes);
		} 
	    catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
 
    public void HeyZapChekin(String strSpotName)
    {
    	try 
    	{
    		mActivity.HeyZapChekin(strSpotName);
		} 
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }
 
    public void PlayMovieFromPack(String packName, int offset, int size, ArrayList<MoviesSubtitleItem> subtitles, float soundVolume)
    {   
    	// Set before the activity starts, so IsMoviePlaying is true from now until onResume clears
    	// it.
    	mPlayingMovie = true;
    	
        Bundle bundle = new Bundle();
        bundle.putString("packName", packName);
        // The movie is located inside the pack by byte offset and size, both passed to the player
        // as extras.
        bundle.putInt("offset", offset);
        bundle.putInt("size", size);
        bundle.putFloat("volume", soundVolume);

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClassName(getContext(), MoviePlayerActivity.class.getName());
        intent.putExtras(bundle);
        // The subtitle list travels as a Parcelable extra, so each item must be Parcelable.
        intent.putParcelableArrayListExtra("subtitles", subtitles);

        // startActivity is posted to the UI thread, with the intent built here and captured as a
        // final local.
        mActivity.runOnUiThread(new Runnable() {
        		public void run() 
        		{
        			getContext().startActivity(intent);
        		}
        	});
    }
    public void StopMovie()
    {
        	
    }
    
    public boolean IsMoviePlaying()
    {
    	return mPlayingMovie;
    }
    
    public long GetCurrentTimeMillis()
    {
    	// Wall-clock time, which jumps if the user changes the device clock.
    	return System.currentTimeMillis();
    }
    
    public void AddFlurryParam(String name, String val)
    {
    	try
    	{
    		flurryParams.put(name, val);
    	}
    	catch(Exception e)
    	{
            e.printStackTrace();
    	}
    }

    public void SendFlurryEvent(String eventName, boolean timedEvent)
    {
        try 
        {
        	// Parameters are cleared only after the send returns normally; if it throws, they stay
        	// and go with the next event.
        	mActivity.SendFlurryEvent(eventName, flurryParams, timedEvent);
        	flurryParams.clear();
		} 
        catch (Exception e) 
		{
        	e.printStackTrace();
		}
    }
    
    public void EndTimedEvent(String eventName)
    {
        try 
        {
        	mActivity.EndFlurryTimedEvent(eventName);
		} 
        catch (Exception e) 
		{
        	e.printStackTrace();
		}
    }
    
    public void OpenSendMessageWindow(String message, String to)
    {
    	try {
    		mActivity.OpenSendMessageWindow(message, to);
		} 
        catch (Throwable e) 
		{
        	e.printStackTrace();
		}
    }

    public void terminateGame()
    {
    	mActivity.terminateGame();
    }
 
    public void startMoreGamesModule()
    {
    	mActivity.startMoreGamesModule(LaunchEnum.HOT);
    }
    
    public void showInterstitial(String categoryId){
    	mActivity.showInterstitial(categoryId);
    }
    
    public void showInterstitial(){
    	mActivity.showInterstitial(null);
    }
    
    
    public void ShowSoftKeyboard(boolean showkeyboard)
    {
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing toggles the keyboard with SHOW_FORCED; hiding uses this view's window token, so
        // it closes input opened for this window.
        if (showkeyboard)
        	inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        else
        	inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }
    
    public void ReportToAppsFlyerAPI(String eventName, String purchaseRevenue)
    {
        AppsFlyerLib.sendTrackingWithEvent(mActivity, "YOUR_APPSFLYER_DEV_KEY", eventName, purchaseRevenue); 
    }
    
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) 	
	{
		// Blank labels and a selection of -1 mean the keyboard starts with no text or cursor
		// position from the view.
		outAttrs.actionLabel = "";
		outAttrs.hintText = "";
		outAttrs.initialCapsMode = 0;
		outAttrs.initialSelStart = -1;
		outAttrs.initialSelEnd = -1;
		outAttrs.label = "";
		// No full-screen extract UI and a Done action key; TYPE_NULL together with a
		// non-full-editor BaseInputConnection makes the keyboard send key events instead of
		// composed text.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE;
		outAttrs.inputType = EditorInfo.TYPE_NULL;
		return new BaseInputConnection(this, false); 
	}
	
	@Override
	public boolean onCheckIsTextEditor() 
	{
		// Reporting a text editor lets this view, and not an EditText, receive the soft keyboard.
		return true;
	}
	
    /**
     * Native methods bind by JNI naming to functions in a native library, which must be loaded
     * before any of them is called.
     */
    public native String nativeGetProfileName();
    
    public native String nativeGetPurchaseNameById(String strProductId);

    public native void nativeOnFacebookActionCompleted(int action, int status, String responce);

	public native void nativeOnSponsorpayCurrency(int status, String currencyName, double amount);
	
	public native void nativeOnSponsorpayFeatures(int status, String[] validFeatures);
	
	public native void nativeOnSponsorpayOffers(int status, String offers);
	
	public native void nativeOnSubmitAchievement(String achievementID, boolean status);
	
	public native void nativeOnSubmitHighscore(int score, String leaderboardID, boolean status);
	
	public native int nativeOnRetrieveScore(double[] scores);
	
	public native void nativeOnRated(int ratedDays);
	
	public native void nativeOnMoreGamesDataReceived();
    
    public native void nativeOnReward(long reward);
    
    public native void nativeOnRewardComplete();
    
    public native void nativeOnPurchaseError(String strPurchaseId, String strError);
    
    public native void nativeOnPurchase(int purchaseStatus, String strPurchaseId, 
    								    int purchaseQuantity, String transactionId);
	
    public native void nativeOnPauseMusic();
	
    public native void nativeOnResumeMusic();

    public native void nativeSponsorpayUnlockOfferWallFinished(int finishCode);
    
	public native void nativeOnKeyEvent(final int action, final int keyCode, final int unicode);
	
	/**
	 * Argument order and types must match the native side; it is called once, from the init
	 * thread, under the renderer lock.
	 */
	private native void nativeInit(String supportedLanguage, String dataFolder, String userDataFolder, int platformType, int textureCompression, String glExtenionsString, String udid, String[] supportedFeatures);
	
	private native void nativeInitGL();
	
	private native void nativeContextLost();
	
	private native int nativeResize(int width, int height, int nativeWidth, int nativeHeight);
	
	/**
	 * event is 0 for down, 1 for up and 2 for move, as onTouchEvent sends them; pointerId is
	 * MotionEvent's stable pointer id.
	 */
	private native void nativeOnTouchEvent(int event, float x, float y, int pointerId);
	
	private native void nativeOnTextEdited(String text);
	
	private native void nativeClearTouchTracks();
	
	private native void nativeUpdate();
	
	/**
	 * Called under the renderer lock, only after mNativeInited is true; nativeOnResume follows the
	 * same rule.
	 */
	private native int nativeOnPause();
	
	private native int nativeOnResume();
	
	public native int nativeShutdown(); 
	
	public native int nativeOnGlobalTimestamp(long timestamp);
	
	public native void nativeOnRestoreTransactionResponse(int status);	
}
