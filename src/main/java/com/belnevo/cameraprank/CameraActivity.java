/*
 * Runs a full-screen camera preview and moves between a normal mode and a scare mode by starting
 * OverlayActivity for a result. In normal mode onResume opens the overlay with request 11; when it
 * returns OK, the open camera takes a picture, and onPictureTaken rebuilds the layout in scare
 * mode, with a PhotoView showing that bitmap and an 8 by 8 surface that keeps a preview running.
 * When that surface changes, a background thread waits for the PhotoView, opens the overlay with
 * request 12 and, if a front camera exists, takes a second shot through PhotoHandler. An OK result
 * for request 12 rebuilds the normal preview. The surface callbacks open and release the camera.
 */
package com.belnevo.cameraprank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belnevo.cameraprank.singleton.AdMobSingleton;
import com.belnevo.cameraprank.singleton.NotificationSingleton;
import com.belnevo.cameraprank.singleton.OrientationSingleton;
import com.belnevo.cameraprank.singleton.SettingsSingleton;
import com.belnevo.cameraprank.utils.PhotoHandler;

import java.io.IOException;

public class CameraActivity extends BaseIAPActivity implements Camera.PictureCallback, Runnable {
	/**
	 * recreateView only takes a new holder when this is null, so each rebuild resets it first.
	 */
	SurfaceHolder surfaceHolder = null;
	SurfaceHolder.Callback surfaceCallback = null;
	private SurfaceView surfaceView;
	private Camera mCamera;
	private CameraActivity self;
	
	/**
	 * Both ids stay -1 when no camera faces that way; findCameras keeps the last index of each
	 * facing.
	 */
	private int backCameraId = -1;
	private int frontCameraId = -1;
	
	/**
	 * Chooses which camera surfaceCreated opens and which layout recreateView builds.
	 */
	private boolean scareMode = false;
	
	private PhotoView photoView;
	
	private AdMobSingleton adMobSingleton;
	
	private OrientationSingleton orientationSingleton;
	
	/**
	 * One-shot flags that onResume passes to the next overlay and then clears.
	 */
	private boolean showAd;
	private boolean showCameraPhoto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The anonymous callback and UI runnable use this to reach the activity, since their own
		// this is the inner class.
		self = this;

        // requestWindowFeature must run before any content is set, and recreateView sets it just
        // after.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		recreateView(null);
		
		// The interstitial is loaded here so it can be shown when the overlay asks to finish the
		// app.
		adMobSingleton = AdMobSingleton.getInstance(this);
		adMobSingleton.loadInterstitialAd();

		NotificationSingleton.getInstance(getApplicationContext()).createNotification();
	}
	
	private void recreateView(Bitmap bmp) {
		surfaceView = new SurfaceView(this.getApplicationContext());
		Point size = getWindowSize();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The fixed id lets a later scare-mode rebuild find this view and clear its parent.
		surfaceView.setId(563258);
		
		// The old layout is emptied, the PhotoView fills the screen, and the new surface is added
		// at only 8 by 8 pixels so a camera preview keeps running.
		if (scareMode) {
			params = new ViewGroup.LayoutParams(8, 8);
			//removing previous surfaceView layout
			View oldSurfaceView = findViewById(563258);
	        ((FrameLayout) oldSurfaceView.getParent()).removeAllViews();
	        //fill everything with PhotoView 
			photoView = new PhotoView(getApplicationContext(), bmp, size, this, 2);
			addContentView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			//add fake surface view to preview camera stream
			addContentView(surfaceView, params);
		} else {
			setContentView(surfaceView, params);
		}
		
		// Callers set surfaceHolder to null before recreating, so the holder of the new view is
		// the one used.
		if (surfaceHolder == null) {
			surfaceHolder = surfaceView.getHolder();
		}
		
		// Camera ids are found before the callback is attached, because surfaceCreated reads them
		// to choose a camera.
		findCameras();
		surfaceCallback = createSurfaceCallback(this);
		surfaceHolder.addCallback(surfaceCallback);
		setSurfaceType();
	}
	
	/**
	 * Before Honeycomb a camera preview surface needs the push-buffer type; newer versions set it
	 * themselves.
	 */
	private void setSurfaceType() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}
	
	@SuppressLint("NewApi")
	private Point getWindowSize() {
		Point windowSize = new Point();

		WindowManager windowManager = getWindowManager();
		Display d = windowManager.getDefaultDisplay();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			d.getSize(windowSize);
		} else {
			int width = d.getWidth();
			int height = d.getHeight();
			windowSize.set(width, height);
		}
		
		return windowSize;
	}
	
	/**
	 * With a back camera at index 0 and a front one at 1, this sets backCameraId 0 and
	 * frontCameraId 1 and stores true for run to read.
	 */
	private void findCameras() {
		int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		boolean hasFrontCamera = false;

		for (int camInd = 0; camInd < cameraCount; camInd++) {
			Camera.getCameraInfo(camInd, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraId = camInd;
				hasFrontCamera = true;
			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				backCameraId = camInd;
			} 
		}
		
		SettingsSingleton.getInstance(this).setHasFrontCamera(hasFrontCamera);
	}
	
	/**
	 * Opening, preview start and release all follow the surface lifecycle, so mCamera is null
	 * whenever no surface exists.
	 */
	SurfaceHolder.Callback createSurfaceCallback(Activity activity) {
		return new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Scare mode uses the front camera when one exists and falls back to the back
				// camera otherwise.
				if (scareMode && frontCameraId != -1) {
					mCamera = Camera.open(frontCameraId);
				} else {
					mCamera = Camera.open(backCameraId);
				}
				
			    try {
			        mCamera.setPreviewDisplay(holder);
			        
			        if (!scareMode) {
			        	mCamera.setDisplayOrientation(0);
			        }
			    } catch (IOException exception) {
			        // If the preview display cannot be set, the camera is released at once.
			        mCamera.release();
			        mCamera = null;
			    }
			}
			@Override public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				mCamera.startPreview();
				
				if (scareMode) {
					// The scare thread starts only once the preview is running, so its later shot
					// has a live camera.
					new Thread(self).start();
				}
              
			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//open overlay
		Intent intent = new Intent(this, OverlayActivity.class);
		// Only normal mode opens the overlay; the flags are cleared after use so an ad or photo
		// shows once per scare.
		if (!scareMode) {			
			intent.putExtra("scareMode", false);
			intent.putExtra("showAd", showAd);
			intent.putExtra("showCameraPhoto", showCameraPhoto);
			startActivityForResult(intent, 11);
			showAd = false;
			showCameraPhoto = false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			// scareMode is set before the picture so the rebuild in onPictureTaken lays out the
			// scare screen.
			scareMode = true;
			mCamera.takePicture(null, null, this);
		} else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
			// Android delivers this result before onResume, so the flags set here reach the
			// overlay started there; the camera photo flag is set only when a front camera exists.
			scareMode = false;
			surfaceHolder = null;
			recreateView(null);
			showAd = true;

			if (frontCameraId != -1) {
				showCameraPhoto = true;
			}	
		} else if (requestCode == 11 && resultCode == Activity.RESULT_CANCELED && data != null) {
			// A cancel from the normal overlay finishes the activity only when it carries
			// finishApp true, showing the interstitial first.
			boolean finishApp = data.getBooleanExtra("finishApp", false);
			
			if (finishApp) {				
				//show ad interstitial
				adMobSingleton.showInterstitialAd(false);
				finish();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Bitmap bm;
		BitmapFactory.Options options = new BitmapFactory.Options();

	    options.inDither = false;                     //Disable Dithering mode
	    options.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
	    options.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
	    // A 32 KB scratch buffer is handed to the decoder.
	    options.inTempStorage = new byte[32 * 1024];
		
	    bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		
		// The holder is cleared so the rebuilt view's own holder gets the callback.
		surfaceHolder = null;
		recreateView(bm);
	}
	
	@Override
	public void run() {
		// Polls every 100 ms on this background thread until the PhotoView reports ready;
		// interrupts are ignored and the loop carries on.
		while (!photoView.isReady()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) { }
		}
		
		Intent intent = new Intent(this, OverlayActivity.class);
		intent.putExtra("scareMode", true);
		startActivityForResult(intent, 12);
		
		if (SettingsSingleton.getInstance(this).hasFrontCamera()) {  
			// The open camera is kept so the UI runnable can tell whether it is still the same one
			// after the pause.
			final Camera scareCamera = mCamera;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) { }
			
			// The shot is taken on the UI thread, and only if the scare's camera is still open
			// there: leaving the scare within the pause releases or replaces it.
			runOnUiThread(new Runnable() {
				public void run() {
					if (mCamera != scareCamera) {
						return;
					}
					// The orientation is read when the shot is taken and handed to PhotoHandler,
					// which receives the picture.
					orientationSingleton = OrientationSingleton.getInstance();
					PhotoHandler photoHandler = new PhotoHandler(self, mCamera, orientationSingleton.getOrientation());
					mCamera.takePicture(null, null, photoHandler);
				}
			});
		}
	}
}
