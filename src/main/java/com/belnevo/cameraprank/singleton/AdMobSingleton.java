package com.belnevo.cameraprank.singleton;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belnevo.cameraprank.R;

/**
 * Created lazily. The first non-null activity passed in is kept, and the activities passed in
 * later calls are ignored.
 */
public class AdMobSingleton {
	
	private Activity activity;	
	private static AdMobSingleton instance;
	private AdRequest adRequest;
	private InterstitialAd interstitialAd;
	private boolean requestIsLoaded = false;
	
	private AdMobSingleton() {
		
	}
	
	public static AdMobSingleton getInstance(Activity activity) {
		if(instance == null && activity != null) {
			instance = new AdMobSingleton();
			instance.activity = activity;
		}
		
		return instance;
	}
	
	public void loadRequest() {
		// Create an ad request. Check logcat output for the hashed device ID to
	    // get test ads on a physical device.
		adRequest = new AdRequest.Builder()
								.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
								.addTestDevice("C1EB66B608E0A0F4E9212D931282509B")
								.build();
		requestIsLoaded = true;
	}
	
	public AdRequest getRequest() {
		// The interstitial's close listener clears requestIsLoaded, so the next call builds a
		// fresh request.
		if(requestIsLoaded == false) {
			loadRequest();
		}
		
		return adRequest;
	}
	
	public void loadInterstitialAd() {		
		if(interstitialAd == null) {
			if(requestIsLoaded == false) {
				loadRequest();
			}
			
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdUnitId(activity.getResources().getString(R.string.ads_id_interstitial));	
			// Start loading the ad in the background
			interstitialAd.loadAd(adRequest);
			// The listener is attached after loadAd(). Once an ad is closed, it loads the next one
			// with a fresh request.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					requestIsLoaded = false;
					interstitialAd.loadAd(getRequest());
				}
			});
		}		
	}
	
	public void showInterstitialAd(boolean loadIfNotLoaded) {
		if(loadIfNotLoaded && interstitialAd == null) {
			this.loadInterstitialAd();
		} 
		
		// Right after a load has started, isLoaded() is usually false, so this call may show
		// nothing.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}		
	}
}
