/*
 * Requests an offers feed over HTTP and hands the outcome to a listener. Start cancels any request
 * still held in mAsyncRequest, builds the URL from credentials plus timestamp, locale and custom
 * parameters, and runs an AsyncRequest that calls back onAsyncRequestComplete. That callback
 * parses a successful response into offers with SaxOffersParser and reports success, error or no
 * offers to the LoadingStatusListener. CreateConnector separately builds a virtual currency
 * connector that shares the same context, user and host info.
 */
package com.welberex.sponsorpay;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.welberex.GameView;
import com.sponsorpay.sdk.android.HostInfo;
import com.sponsorpay.sdk.android.UrlBuilder;
import com.sponsorpay.sdk.android.credentials.SPCredentials;
import com.sponsorpay.sdk.android.publisher.AsyncRequest;
import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Rewarder implements AsyncRequest.AsyncRequestResultListener {
	
	//	Base URL for request
	private static final String BASE_URL = "http://api.sponsorpay.com/feed/v1/offers.xml?";
	
	// asynchronous networking
	private AsyncRequest mAsyncRequest;
	private Runnable mCancelLoadingOnTimeOut;
	private Handler mHandler;
	
	
	private Context m_context = null;
	private HostInfo mHostInfo = null;
	private String mUserId = null;
	private String mOverrideAppId = null;
	private HashMap<String, String> mCustomParams = null;
	private String mSecretKey = null;
	private LoadingStatusListener mLoadingStatusListener;
	
	
	public Rewarder( Context context, String userId, String overrideAppId, HashMap<String, String> customParams, String secretKey, 
			LoadingStatusListener listener ) {
    	
    	m_context = context;
    	mLoadingStatusListener = listener;
    	
    	mHostInfo = new HostInfo( context );
    	
    	mUserId = userId;
    	mOverrideAppId = overrideAppId;
    	mCustomParams = customParams;
    	mSecretKey = secretKey;
    	
    	// The host info keeps its own app ID unless an override is supplied, so a null override
    	// leaves it untouched.
    	if ( mOverrideAppId != null )
    		mHostInfo.setOverriddenAppId( mOverrideAppId );
    }

	/**
	 * Returns the first non-loopback address found on any interface, which may be IPv4 or IPv6
	 * depending on enumeration order, or null when there is none or the interfaces cannot be
	 * listed.
	 */
	public String getLocalIpAddress() {
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress() ) {
	            		return inetAddress.getHostAddress();
	                }
	            }
	        }

	    } catch (SocketException ex) {
	        Log.e(getClass().getSimpleName(), ex.toString());
	    }
	    return null;
	}
	
	/**
	 * Joins app ID and player with '#', so "app1" and "p2" give "app1#p2".
	 */
	static public String GetCurrencyConnectorKey(String strAppId, String strPlayer){
	
		return strAppId + "#" + strPlayer;
	}
	
	//	TimeStamp
	public String GetTimestamp() {

		// Integer division drops the milliseconds, so 1500 ms becomes "1".
		long iTimeInSeconds = System.currentTimeMillis() / 1000;
		return String.valueOf(iTimeInSeconds);
	}

	//
	//	This method generates extra URL keys
	//
	Map<String, String> GetAllKeyValues() {
		
		final String[] UrlExtraKeys ={ "timestamp", "locale" };
		final String[] UrlExtraValues = { GetTimestamp(), Locale.getDefault().getLanguage() };
		
		// Custom parameters are added after the fixed keys, so a custom "timestamp" or "locale"
		// entry replaces the generated value.
		final Map<String, String> keysValues = UrlBuilder.mapKeysToValues( UrlExtraKeys, UrlExtraValues );
		
		if ( mCustomParams != null )
			keysValues.putAll( mCustomParams );
		
		return keysValues;
	}

	/*********************************************************************************
	 * 
	 * Currency Connector
	 * 
	 *********************************************************************************/

	public VirtualCurrencyConnector CreateConnector( String strSecurityToken, GameView gameView ) {

		// The listener receives the override app ID, which may be null when no override was given.
		return new VirtualCurrencyConnector( m_context, mUserId, 
				new CurrencyListener( mOverrideAppId, gameView ), mHostInfo, strSecurityToken );
	}

	/**
	 * Always returns 0; results arrive only through the listener.
	 */
	public int Start() {

		// cancel any previous requests
	    cancelLoading();
		
	    // The override app ID is passed here as the app ID, so a null override reaches the
	    // credentials as null.
	    final SPCredentials spCredentials = new SPCredentials( mOverrideAppId, mUserId, mSecretKey, m_context );
		
		// build a http://api.sponsorpay.com/feed/v1/offers.xml? request
		final UrlBuilder urlBuilder = UrlBuilder.newBuilder( BASE_URL, spCredentials ).addExtraKeysValues( GetAllKeyValues() );
		final String url = urlBuilder.buildUrl();
		
		mAsyncRequest = new AsyncRequest( url, this );
		mAsyncRequest.execute();

		return 0;
	}

	
	/**
	 * cancel(false) lets a request already running finish without interruption; the reference is
	 * dropped either way, so a later Start never cancels it again.
	 */
	private void cancelLoading() {
		if (mAsyncRequest != null && !mAsyncRequest.isCancelled()) {
			mAsyncRequest.cancel( false );
		}
		
		mAsyncRequest = null;
	}
	
	
	
	/*
	 * Delegate method for AsyncRequestResultListener instances.
	 * 
	 * On a successful status code the response is parsed into offers and passed
	 * to the listener; otherwise the listener is told about the error or the
	 * absence of offers.
	 */
	@Override
	public void onAsyncRequestComplete( AsyncRequest request ) {
		
		// cancel the timeout countdown right away
		if( mCancelLoadingOnTimeOut != null && mHandler != null) {
			mHandler.removeCallbacks(mCancelLoadingOnTimeOut);
		}
		
		Log.v( getClass().getSimpleName(), "xxx: request completed with status code: "
				+ request.getHttpStatusCode() + ", status: " + request.getStatus()
				+ ", did trigger exception: " + request.didRequestThrowError() );
		Log.d( getClass().getSimpleName(), "xxx: " + request.getResponseBody() );
		
		// A successful status code wins even if the body does not parse into offers; the raw body
		// is passed along with the parsed list.
		if ( request.hasSucessfulStatusCode() ) {
			List<Offer> offers = ReadXml( request.getResponseBody() );

			if( mLoadingStatusListener != null ) {
				mLoadingStatusListener.onOffersRecieved( request.getResponseBody(), offers );
			}
		} else {
			// Failures split in two: a request that threw is reported as an error, any other
			// unsuccessful status as no offers available. Each branch does nothing when no
			// listener was given.
			if( request.didRequestThrowError() ) {
				if( mLoadingStatusListener != null ) {
					mLoadingStatusListener.onOffersRequestError( request.getResponseBody() );
				}
			} else {
				if( mLoadingStatusListener != null ) {
					mLoadingStatusListener.onNoOffersAvailable( request.getResponseBody() );
				}
			}
		}
	}
	
	/**
	 * Reads the XML recieved and parses it.
	 * @param strData XML string
	 * @return parsed list
	 */
	private List<Offer> ReadXml(String strData){

		return new SaxOffersParser( strData ).parse();
	}

	// Delegate interface for some critical methods.
	public interface LoadingStatusListener {
		public void onNoOffersAvailable(String metadata);
		
		public void onOffersRecieved(String metadata, List<Offer> allOffers);
		
		public void onOffersRequestError(String metadata);
	}
}
