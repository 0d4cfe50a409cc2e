/*
 * Shows the photo taken during the scare, lets the user share it, and shows ads around it.
 * onCreate builds the file from the name SettingsSingleton saved and the PhotoHandler directory,
 * and closes at once if the file is gone. Otherwise it shows the image and loads a banner. Closing
 * the screen asks AdMobSingleton for an interstitial.
 */
package com.belnevo.cameraprank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belnevo.cameraprank.singleton.AdMobSingleton;
import com.belnevo.cameraprank.singleton.SettingsSingleton;
import com.belnevo.cameraprank.utils.PhotoHandler;

import java.io.File;

public class ShowPhotoAfterScareActivity extends Activity  {
	
	private File  photoPath;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo_after_scare);
		 
		final SettingsSingleton settingsSingleton = SettingsSingleton.getInstance(this);
		
		String lastPhotoTaken = settingsSingleton.getLastPhotoTaken();
		File dir = PhotoHandler.getDir();  
		 // photoPath is set before the existence check, so sharePhoto can use it whenever onCreate
		 // has run.
		 photoPath= new File(dir, lastPhotoTaken);
		 
		 if(photoPath.exists() == false) {
			 finish();
		 } else {   
			Bitmap photo = BitmapFactory.decodeFile(photoPath.getAbsolutePath());
			
			ImageView iv =  (ImageView) findViewById(R.id.photoTaken);
			iv.setImageBitmap(photo);
			
			// load ads
			AdView mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.VISIBLE);
			AdRequest 		adRequest = AdMobSingleton.getInstance(this).getRequest();
 
		    mAdView.loadAd(adRequest);

		 }
		   
		 
	}

	public void sharePhoto(View view){
		String finalPath = "file://"+photoPath.getPath();
		Uri uriFile = Uri.parse( finalPath );
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    
	    sendIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
	    sendIntent.setType("image/jpg");
	    this.startActivity(Intent.createChooser(sendIntent, this.getResources().getText(R.string.scare_share)));
	} 

	@Override
	 public void onBackPressed() {
		 finish();
	 }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Runs on every destroy, including the early finish when the photo is missing.
		AdMobSingleton.getInstance(this).showInterstitialAd(true);
		
	 
	}

}
