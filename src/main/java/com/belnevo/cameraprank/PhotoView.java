/*
 * ImageView that draws a shrunken photo stretched to the given size. While the loading setting is
 * on, it also draws a centered loading frame on top until timeToWait seconds have passed since
 * construction. onDraw moves to the next frame on each pass and starts a new ViewTimer, and
 * isReady tells callers when the wait is over.
 */
package com.belnevo.cameraprank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.widget.ImageView;

import com.belnevo.cameraprank.singleton.SettingsSingleton;
import com.belnevo.cameraprank.singleton.SettingsSingleton.SettingsEnum;
import com.belnevo.cameraprank.utils.ViewTimer;

public class PhotoView extends ImageView{
	private Bitmap image;
	private Matrix matrix;
	private Bitmap[] loading;
	private int index = 0;
	private long startTime;
	private int timeToWait; //Time to wait in milliseconds
	private Point size;
	private Activity activity;
	private boolean showLoading;
	
	private boolean ready;
	
	public PhotoView(Context context, Bitmap image, Point size, Activity activity, int timeToWait) {
		super(context);		
		
		    this.image = image;
		    this.size = size;

		    this.activity = activity;
		    // The argument is in seconds; for example, 3 becomes 3000 ms.
		    this.timeToWait = timeToWait*1000;

		    matrix = new Matrix();
		    
		   SettingsSingleton settings = SettingsSingleton.getInstance(activity);
		   showLoading = settings.getBooleanSetting(SettingsEnum.SHOW_LOADING);
		   

		    // Each side is cut to a sixth, so 1200x1800 becomes 200x300. The matrix below then
		    // stretches it to size on each axis separately, so the aspect ratio can change.
		    this.image = Bitmap.createScaledBitmap(image, image.getWidth()/6, image.getHeight()/6, true);
		    		
		
		    float scaleWidth = ((float) size.x) / (this.image.getWidth());
		    float scaleHeight = ((float) size.y) / (this.image.getHeight());
		
		    matrix.setScale(scaleWidth, scaleHeight);
		    
		    ready = false;
		    
		    //Cut the loading strip into its 11 animation frames
			Bitmap loadingFull = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
			
			loading = new Bitmap[11];
			// The strip is split into 11 equal frames. With a width of 1100, each frame is 100
			// pixels wide; any remainder pixels at the right end are dropped.
			int cutWidth = loadingFull.getWidth()/11;
			for (int i = 0; i < loading.length ; i++){
				loading[i] = Bitmap.createBitmap(loadingFull, i*cutWidth, 0, cutWidth, loadingFull.getHeight());
			}
			
			startTime = System.currentTimeMillis();
		  }
		
		  @Override
		  @SuppressLint("DrawAllocation")
		  protected void onDraw(Canvas canvas) {
		    if (image != null) {
		      canvas.drawBitmap(image, matrix, null);

		      //See if we have waited the minimum time
					    if (!showLoading){
					    	ready = true;
					    }
					    
				      if (!ready){	      
					      canvas.drawBitmap(loading[index], size.x/2-loading[index].getWidth()/2, size.y/2-loading[index].getHeight()/2, null);
					      
					      index++;

							if (index >= loading.length){
								index = 0;
							}
							
							new ViewTimer(100, this, activity).start();
							
							// The deadline is checked after drawing, so the frame drawn in this
							// pass is still shown before ready turns true.
							if ((startTime + timeToWait) < System.currentTimeMillis()){
								ready = true;
							}
				      }

		    }
		  }
		
		  public boolean isReady(){
			  return ready;
		  }
}
