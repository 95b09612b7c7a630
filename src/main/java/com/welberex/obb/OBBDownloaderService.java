package com.welberex.obb;

import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Service class for asynchronous loading of APK Expansion files from Google Play.
 */
public class OBBDownloaderService extends DownloaderService {

    // You must use the public key belonging to your publisher account
	String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// You should also modify this salt
    public static final byte[] SALT = new byte[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
    };

    @Override
    public byte[] getSALT() { 
    	Log.w(OBBDownloaderService.class.getSimpleName(), "get salt");
    	return SALT; 
    }

    @Override
    public String getPublicKey() {
    	Log.w(OBBDownloaderService.class.getSimpleName(), "get public key");
    	return BASE64_PUBLIC_KEY; 
    }

    @Override
    public String getAlarmReceiverClassName() { 
    	Log.w(OBBDownloaderService.class.getSimpleName(), "get alarm reciever class name");
    	return OBBBroadcastReciever.class.getName(); 
    }
}
