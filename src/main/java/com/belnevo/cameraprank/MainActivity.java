/*
 * Shows the prank's settings screen. onCreate copies the stored settings from SettingsSingleton
 * into fields, and updateInterface applies them to the radio buttons, check boxes, image preview
 * and ad banner. Click handlers change only those fields, and saveData writes them back through
 * settings.update and closes the screen. An image picked from the gallery arrives in
 * onActivityResult, where it is decoded for the preview and marked as changed; it is copied to the
 * app's custom image file only when saveData runs. showScareImage replaces the whole content view
 * with a ScareView, and onBackPressed restores the settings layout, which then has to be bound
 * again through updateInterface.
 */
package com.belnevo.cameraprank;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belnevo.cameraprank.singleton.AdMobSingleton;
import com.belnevo.cameraprank.singleton.OrientationSingleton;
import com.belnevo.cameraprank.singleton.SettingsSingleton;
import com.belnevo.cameraprank.singleton.SettingsSingleton.SettingsEnum;
import com.belnevo.cameraprank.utils.AppRater;
import com.belnevo.cameraprank.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends BaseIAPActivity {
	
	private static final String FILE_TYPE = "image/*";

	
	//request codes
	private static final int SELECT_PHOTO = 100;
	private static final int SELECT_PICTURE = 555;
	/**
	 * Request code for the premium purchase flow; a RESULT_OK for it rebuilds this screen in
	 * onActivityResult.
	 */
	private static final int PURCHASE_PREMIUM = 200;

	
	//Reference to the settings singleton
	private SettingsSingleton settings;
	
	//variables for the settings
	private int imageType;
	/**
	 * These flags mirror the stored settings. The check box handler changes them only in memory,
	 * and they are written back only by saveData.
	 */
	private boolean showLoading;
	private boolean maxVolumeSound;
	private boolean fourClickSettings;
	private boolean enableVibration;
	/**
	 * Starts as the stored type. saveCustomImage sets it to the type found from the picked file,
	 * or to NONE if the copy throws, and showScareImage also recomputes it for an unsaved pick.
	 */
	private SettingsSingleton.SettingsCustomImageTypeEnum customImageType;
	private boolean hasFrontCamera;
	
	/**
	 * True while a ScareView replaces the settings layout; onBackPressed uses it to choose between
	 * closing the screen and restoring the layout.
	 */
	private boolean showingScareView = false;
	
	/**
	 * Decoded bitmap shown in the preview, taken either from the saved custom image file or from
	 * the picked Uri. It survives layout reloads, so updateInterface decodes it at most once.
	 */
	private Bitmap customImage = null;
	/**
	 * Content Uri of the last picked image; it is turned into a file path only when saving or
	 * previewing.
	 */
	private Uri customImageAddress = null;
	/**
	 * Set only when a picked image decodes without an exception. It gates both the copy in
	 * saveData and the direct use of the picked file in showScareImage.
	 */
	private boolean customImageChanged = false;
	
	private ScrollView scrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
				
		settings = SettingsSingleton.getInstance(this);
		imageType = settings.getIntSetting(SettingsEnum.IMAGE_TYPE);
		maxVolumeSound = settings.getBooleanSetting(SettingsEnum.MAX_VOLUME_SOUND);
		fourClickSettings = settings.getBooleanSetting(SettingsEnum.FOUR_CLICKS_SETTINGS);
		showLoading = settings.getBooleanSetting(SettingsEnum.SHOW_LOADING);
		enableVibration = settings.getBooleanSetting(SettingsEnum.ENABLE_VIBRATION);
		customImageType = settings.getCustomImageTypeSetting();
		hasFrontCamera = settings.hasFrontCamera();
				
		// Runs after every field is loaded, because it reads all of them to set the views.
		updateInterface();
		
		//Rate the app if necessary
		AppRater appRater = new AppRater(this);
		appRater.setPhrases(R.string.scare_rateTitle, R.string.scare_rateText, R.string.scare_rateNow, 
				R.string.scare_ratelater, R.string.scare_rateNever);
		appRater.show();
		
	}
	
	private void updateInterface() {
		// imageType 2 checks the custom radio button, 1 the static one, and any other value,
		// including 0, the animated one.
		if (imageType == 2){
			RadioButton radioButton = (RadioButton) findViewById(R.id.radio_custom);
			radioButton.setChecked(true);
		} else if (imageType == 1){
			RadioButton radioButton = (RadioButton) findViewById(R.id.radio_static);
			radioButton.setChecked(true);
		} else {
			RadioButton radioButton = (RadioButton) findViewById(R.id.radio_animated);
			radioButton.setChecked(true);
		}
		
		// Must run after the radio button is checked, because it reads the button's checked state
		// rather than imageType.
		showHideImageChoose();
			
		// Check boxes are only ever set to checked here; a false flag leaves each box as the
		// freshly inflated layout defines it.
		if (maxVolumeSound){
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxMaxSound);
			checkBox.setChecked(true);
		}
		
		if (fourClickSettings){
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxProtectSettings);
			checkBox.setChecked(true);
		}
		
		if (showLoading){
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxShowLoading);
			checkBox.setChecked(true);
		}
		
		if (enableVibration){
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxEnableVibration);
			checkBox.setChecked(true);
		}
		
		
		
		// The preview is filled only when a valid stored image type exists. For a new pick that
		// has not been saved yet, onActivityResult fills the preview itself.
		if (customImageType != null && customImageType.isValid() ){
			if (customImage == null){
				loadCustomImage();
			}
			
			showScareImagePreview();
		}

		AdView mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setVisibility(View.VISIBLE);


		AdRequest adRequest = AdMobSingleton.getInstance(this).getRequest();
	    mAdView.loadAd(adRequest);
		
		//Once we know if the user has front camera or not show the button
		if (!hasFrontCamera){
			findViewById(R.id.openGalleryButton).setVisibility(View.GONE);
		} else {
			findViewById(R.id.openGalleryButton).setVisibility(View.VISIBLE);
		}
	}
	
	private void showHideImageChoose() {
		View scareImagePreview = findViewById(R.id.scareImagePreview);
		View chooseScareImageButton = findViewById(R.id.chooseScareImageButton);
		
		if ( ( (RadioButton) findViewById(R.id.radio_custom) ).isChecked())
		{
			scareImagePreview.setVisibility(View.VISIBLE);
			chooseScareImageButton.setVisibility(View.VISIBLE);
		} else 
		{
			scareImagePreview.setVisibility(View.GONE);
			chooseScareImageButton.setVisibility(View.GONE);
		}
		
	}

	public void saveData(View view){
		
		// The image is saved first because saveCustomImage can change customImageType, and the
		// update call on the next line must store that new value.
		if (customImageChanged){
			saveCustomImage();
		}
		
		settings.update(maxVolumeSound, fourClickSettings, showLoading, enableVibration, imageType, customImageType);
		this.finish();
		
	}
	
	public void openGallery(View view) {
		// ACTION_VIEW with the image MIME type opens a viewer app, and this activity does not wait
		// for a result from it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		 
		intent.setType(FILE_TYPE);
		startActivity(intent);
	}
	
	
	public void openHelp(View view){
		String url = "http://www.prankapp.example/cameraprank";
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	public void onCheckboxClicked(View view) {
	    // Is the view now checked?
	    boolean checked = ((CheckBox) view).isChecked();
	    
	    // Check which checkbox was clicked
	    switch(view.getId()) {
	        case R.id.checkBoxMaxSound:
	        	maxVolumeSound = checked;
	            break;
	        case R.id.checkBoxEnableVibration:
	        	enableVibration = checked;
	            break;
	            
	        case R.id.checkBoxShowLoading:
	        	showLoading = checked;
	            break;
	            
	        // The help dialog appears only when protection is switched on, not when it is switched
	        // off.
	        case R.id.checkBoxProtectSettings:
	        	fourClickSettings = checked;
	            if (checked){
		            new AlertDialog.Builder(this)
		            .setTitle(android.R.string.dialog_alert_title)
		            .setMessage(R.string.scare_protectSettingsHelp)
		            .setNeutralButton(android.R.string.ok, null)
		            .setIcon(android.R.drawable.ic_dialog_alert)
		            .show();
	        	}
	            break;
	    }
	}
	
	/**
	 * Handles the image picked from the gallery and the premium purchase result
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	    switch(requestCode) {
	    
	    // When the result is RESULT_OK, the picked Uri is kept, decoded, shown and marked as
	    // changed. If the stream cannot be opened, the error is only printed and
	    // customImageChanged keeps its earlier value.
	    case SELECT_PHOTO:

	        if(resultCode == RESULT_OK){  
	            Uri selectedImage = imageReturnedIntent.getData();
	            
	            customImageAddress = selectedImage;
	            
	    		InputStream imageStream;
				try {
					imageStream = getContentResolver().openInputStream(selectedImage);
					customImage = BitmapFactory.decodeStream(imageStream);
					
					showScareImagePreview();
					customImageChanged = true;
					imageStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	    break;
	    
	    case PURCHASE_PREMIUM:
	        if(resultCode == RESULT_OK){  
		    	// From Honeycomb on, recreate rebuilds the activity in place. Older versions
		    	// finish it and start it again with the same intent.
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    		recreate();
		    	} else {
		    		Intent intent = getIntent();
		    		finish();
		    		startActivity(intent);
		    	}
	        }
	        break;
	    }
	}
	
	
	private void showScareImagePreview(){
        ImageView scareImagePreview = (ImageView) findViewById(R.id.scareImagePreview);
        scareImagePreview.setImageBitmap(customImage);
	}

	private void loadCustomImage(){
		
		// decodeFile yields null when the saved file is missing or cannot be decoded, which leaves
		// the preview empty.
		if (customImageType.isValid()){
			File fileIn = FileUtils.getCustomImageFile(this);
			customImage = BitmapFactory.decodeFile(fileIn.getPath(), null);
		} else {
			customImage = null;
		}
	}
	
	private void saveCustomImage(){
		// Without a picked bitmap, nothing is written. The existing file is deleted before the
		// copy, so a failed copy leaves no custom image and customImageType becomes NONE.
		if (customImage != null){
	        
	        //Get the output file
			File fileOut = FileUtils.getCustomImageFile(this);
	    	
	        //Copy the image to the output file
	        File fileIn = new File(FileUtils.getPath(customImageAddress, this.getContentResolver()));
	        
	        //First delete the file if it exists
	        if (fileOut.exists()){
	        	fileOut.delete();
	        }

	        try {
				FileUtils.copy(fileIn, fileOut);
				// The type is read from the source file after the copy. Any exception from copy or
				// findImageType falls back to NONE.
				customImageType = FileUtils.findImageType(fileIn);
			} catch (Exception e) {
				e.printStackTrace();
				customImageType = SettingsSingleton.SettingsCustomImageTypeEnum.NONE;
			}
	        Log.e("file", ""+fileOut);
		}
	}
	
	
	
	public void showScareImage(View view){
		// The orientation is stored first so that the ScareView built below sees the current
		// rotation.
		updateOrientation();
		
		File forceFileOverwrite = null;		
		// For a pick that has not been saved yet, ScareView gets the picked file directly, and the
		// type is computed from it, so the preview shows the new choice before saveData copies it.
		if ((customImageAddress != null) && customImageChanged){
			forceFileOverwrite = new File(FileUtils.getPath(customImageAddress ,this.getContentResolver()));
			 customImageType = FileUtils.findImageType(forceFileOverwrite);
		} 
		
		ScareView scareView = new ScareView(this, imageType, customImageType, true, forceFileOverwrite);
		setContentView(scareView);
		showingScareView = true;
	}
	
	/**
	 * Updates the OrientationSingleton for the ScareView to work properly
	 */
	private void updateOrientation(){
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        
        // The display rotation is stored in the shared OrientationSingleton, which ScareView
        // reads.
        int rotation = wm.getDefaultDisplay().getRotation();
        
        // Display rotations 0 and 180 degrees count as portrait, 90 as landscape, and 270 or
        // anything else as inverse landscape.
        switch (rotation){

        case Surface.ROTATION_0:
        	OrientationSingleton.getInstance().setOrientation(OrientationSingleton.Orientation.PORTRAIT);

        	break;
        case Surface.ROTATION_90:
        	OrientationSingleton.getInstance().setOrientation(OrientationSingleton.Orientation.LANDSCAPE);
        	break;
        case Surface.ROTATION_180:
        	OrientationSingleton.getInstance().setOrientation(OrientationSingleton.Orientation.PORTRAIT);
        	break;
            
        default:
        	OrientationSingleton.getInstance().setOrientation(OrientationSingleton.Orientation.LANDSCAPE_INVERSE);
        	break;
        }
	}
	
	public void chooseImage(View view){
		
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		
		photoPickerIntent.setType(FILE_TYPE);
		// SELECT_PHOTO routes the picked image to the first case of onActivityResult.
		startActivityForResult(photoPickerIntent, SELECT_PHOTO);        			

	}
	
	
	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        // The ids map to 0, 1 and 2, matching the mapping in updateInterface. A button that
	        // has just been unchecked leaves imageType unchanged.
	        case R.id.radio_animated:
	            if (checked){
	            	imageType = 0;
	            }
	            break;
	        case R.id.radio_static:
	            if (checked){
	            	imageType = 1;
	            }
	            break;
	        case R.id.radio_custom:
	            if (checked){
	            	imageType = 2;
	            }
	            break;
	    }
	    
	    // Runs on every click so that the preview and the choose button follow the custom radio
	    // button.
	    showHideImageChoose();
	}
	
	@Override
	public void onBackPressed(){
		if (!showingScareView){
			this.finish();
		} else {
			// setContentView inflates fresh views, so updateInterface must apply the in-memory
			// fields to them again. customImage is kept, so it is not decoded again.
			setContentView(R.layout.activity_main);
			updateInterface();
			showingScareView = false;
		}
	}
	
	public void moveToTop(View view){
		
		scrollView = (ScrollView)findViewById(R.id.scroll);
		// Posting lets the scroll run after pending layout work on the UI thread.
		scrollView.post(new Runnable() { 
	        public void run() { 
	        	scrollView.scrollTo(0, 0);
	        }
		});
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	    scrollView = (ScrollView)findViewById(R.id.scroll);
	    // While the scare preview is shown, the settings layout and its scroll view are gone.
	    if (scrollView == null) {
	        return;
	    }
	    // The runnable runs on the UI thread and sleeps 500 ms there before scrolling to the top
	    // after the configuration change.
	    scrollView.post(new Runnable() { 
	        public void run() { 
	        	try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
	        	scrollView.scrollTo(0, 0);
	        }
	    });

	    
	}
}
