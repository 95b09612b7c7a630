package com.welberex.obb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;
import android.widget.Button;

import com.welberex.R;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * Helper class that checks whether the expansion files
 * are already delivered to the device.
 * Also, provides support of downloading of APK Expansion
 * files using OBB Downloader Service, including pause
 * and cellular download permission handling.
 */
public class OBBSupportHelper {

	//	These constants serves for managing of SharedPreferences
	public static final String PREFS_NAME = "OBBSupport";
	public static final String USER_PAUSE_DOWNLOADING_OBB = "UserPauseDownloading";
	public static final String USER_GRANT_CELLULAR_DOWNLOADING = "UserGrantCellularDownloading";
	
	
	//	Private fields of helper class
	private IStub mDownloaderClientStub = null;
	private IDownloaderService mRemoteService = null;
	private boolean mDownloaderClientConnected = false;
	private Context mContext = null;

	
	//	Constructor
	public OBBSupportHelper( Context context ) {
		
		mContext = context;
	}

	/**
	 * Checks that every expansion file with a positive version
	 * exists on the device with the expected size.
	 * @return - returns true if all expansion files are present, else - false.
	 */
    public boolean IsExpansionFilesDelivered(XAPKFile[] xAPKS) {
        for (XAPKFile xf : xAPKS) {
            if ( xf.mFileVersion > 0 ) {
                String fileName = Helpers.getExpansionAPKFileName( mContext, xf.mIsMain, xf.mFileVersion);
                if (! Helpers.doesFileExist(mContext, fileName, xf.mFileSize, false ))
                	return false;
            }
        }

        return true;
    }
    
    /**
     * Start loading of APK Expansion files
     */
    public void startDownloadIfRequired() {
    
        if ( !isPauseActive() ){
		
    		Intent notifierIntent = new Intent( mContext, mContext.getClass() );
    		
    		notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

    		PendingIntent pendingIntent = PendingIntent.getActivity( mContext,
    				0, 												//	don't need a requestCode, we don't really need to identify info sent back.
    				notifierIntent, 								//	this is the Intent that is to be launched.  
    				PendingIntent.FLAG_UPDATE_CURRENT);   			//	defines that if the PendingIntent already exists, then the current one should be used with its new data.
    		try {

    			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
    					mContext, 
    					pendingIntent,
    					OBBDownloaderService.class 
    				);

    			if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    //	This initiates the connection between your IDownloaderClient and IDownloaderService
                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub( (IDownloaderClient)mContext, OBBDownloaderService.class );

    				mDownloaderClientStub.connect(mContext);
                    mDownloaderClientConnected = true;
    			}
    			else
    				Log.e("Test", "No APK Expansion files available. Sorry, the game have no resources to start");
                
    		} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    		}
        }
    }
    
    /**
     * Don't forget start that method in onStop() of base Activity 
     */
    public void onStop(){
        if ( mDownloaderClientStub != null && mDownloaderClientConnected )
        {
            mDownloaderClientStub.disconnect( mContext );
            mDownloaderClientConnected = false;
        }
    }
    
    /**
     * Don't forget start that method in onResume() of base Activity 
     */
    public void onResume(){
        if ( mDownloaderClientStub != null && !mDownloaderClientConnected )
        {
            mDownloaderClientStub.connect( mContext );
            mDownloaderClientConnected = true;
        }
    }

    //
    //	Interface for handling of APK Expansion helper
    //
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Returns key sign that manually downloading pause is activate
     * @return - true or false, depends on SharedPreference key "UserPauseDownloading"
     */
    public boolean isPauseActive(){
    	
    	//	Restore settings
    	SharedPreferences settings = mContext.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
    	return settings.getBoolean( USER_PAUSE_DOWNLOADING_OBB, false );
    }

    public void setPause( boolean value ) {
    	
    	final SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( USER_PAUSE_DOWNLOADING_OBB, value );
        editor.commit();
    }
    
    /**
     * 	Handles the "PAUSE" button action and sets
     * 	are we request pause downloading or resuming
     * @param pause_button - pass here pause button
     */
    public void pauseTouched( Button pause_button ) {

    	boolean paused = !isPauseActive();
    	
    	setPause( paused );
    	
    	if ( !paused && !mDownloaderClientConnected ) {

    		startDownloadIfRequired();
    		
    		if ( mDownloaderClientStub == null )
    			return;
    	}
    	
        if ( paused ) {

            pause_button.setText(R.string.downloading_resume);

            if (mRemoteService != null)
                mRemoteService.requestPauseDownload();
         }
         else {
        	 if ( !mDownloaderClientConnected )
        		 startDownloadIfRequired();

        	 pause_button.setText(R.string.downloading_pause); 
        	
        	 if (mRemoteService != null)
        		 mRemoteService.requestContinueDownload(); 
         }
    }

    
    /**
     * Get information from SharedPreferences
     * is user agree with downloading through
     * expensive cellular network
     * @return - key value from SharedPreferences
     */
    public boolean cellularPermissionGranted(){
    	
    	//	Restore settings
    	SharedPreferences settings = mContext.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
    	return settings.getBoolean( USER_GRANT_CELLULAR_DOWNLOADING, false );
    }
    
    
    //
    //	Save information in SharedPreferences
    //	that user agree downloading through
    //	cellular network
    //
    public void grantCellularDownloading(){
    
    	mRemoteService.setDownloadFlags( IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR ); 
    	mRemoteService.requestContinueDownload();
    	setPause( false );
    	
    	SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( USER_GRANT_CELLULAR_DOWNLOADING, true );
        editor.commit();
    }
}
