/*
 * Camera picture callback that decodes the captured bytes into a bitmap and rotates it for the
 * orientation given at construction. It draws a translucent black band with a white caption along
 * the bottom and writes the result as a JPEG into a CameraPrank folder under the public Pictures
 * directory. After the write, the file name goes into the settings singleton, and the camera
 * preview is restarted so more pictures can be taken. A successful compress also triggers a media
 * scan, while a failed one only shows a toast. Failing to create the folder, or any exception
 * while saving, shows a toast and returns without restarting the preview.
 */
package com.belnevo.cameraprank.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.belnevo.cameraprank.R;
import com.belnevo.cameraprank.singleton.OrientationSingleton;
import com.belnevo.cameraprank.singleton.SettingsSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoHandler implements Camera.PictureCallback {

	private final Activity context;
	/**
	 * Camera whose preview is restarted after a picture is saved.
	 */
	private final Camera camera;
	/**
	 * Selects the rotation applied in onPictureTaken.
	 */
	private OrientationSingleton.Orientation orientation;

	public PhotoHandler(Activity context, Camera camera, OrientationSingleton.Orientation orientation) {
		this.context = context;
		this.camera = camera;
		this.orientation = orientation;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onPictureTaken(byte[] data, Camera cam) {
		
		Log.i("PhotoHandler", "Picture taken!");
		
		File pictureFileDir = getDir();

		// mkdirs runs only when the folder is missing, and a false result from it aborts the save.
		if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {

			Log.d("PhotoHandler", "Can't create directory to save image.");
			Toast.makeText(context, "Can't create directory to save image.",
					Toast.LENGTH_LONG).show();
			return;

		}

		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		Bitmap rotatedBitmap = null;
		// LANDSCAPE maps to 0 degrees, PORTRAIT to 270 and LANDSCAPE_INVERSE to 180; any other
		// value falls back to 0.
		switch(orientation){
			case LANDSCAPE: rotatedBitmap = rotateBitmap(bmp, 0); break;
			case PORTRAIT: rotatedBitmap = rotateBitmap(bmp, 270); break;
			case LANDSCAPE_INVERSE: rotatedBitmap = rotateBitmap(bmp, 180); break;
			default: rotatedBitmap = rotateBitmap(bmp, 0); break;
		}

		Bitmap bmpWithMark = addWaterMark(rotatedBitmap);

		// Math.random()*100 lies in [0, 100), so after truncation rand is 0 to 99 and the modulo
		// changes nothing.
		int rand = (int) ((Math.random() * 100) % 100);

		// The pattern covers day of month, hour, minute and second, so a name looks like "CP_" +
		// rand + eight digits + ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss");
		String date = dateFormat.format(new Date());
		String photoFile = "CP_" + rand + date + ".jpg";

		String filename = pictureFileDir.getPath() + File.separator + photoFile;

		File pictureFile = new File(filename);

		try {

			FileOutputStream fos = new FileOutputStream(pictureFile);
			// JPEG at quality 90; the boolean result decides between a media scan and an error
			// toast.
			boolean result = bmpWithMark.compress(Bitmap.CompressFormat.JPEG,
					90, fos);
			fos.close();

			// Recorded even when compress returned false.
			SettingsSingleton.getInstance(context).setLastPhotoTaken(photoFile);
			
			if (result) {
				// The scan makes the file visible to the media store; the completion callback only
				// prints.
				MediaScannerConnection.scanFile(context, new String[] { pictureFile.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
			         @Override
			         public void onScanCompleted(String path, Uri uri) {
			             System.out.println("done!");
			         }
			     });
			} else {
				Toast.makeText(context, "Couldn't save image:" + photoFile,
						Toast.LENGTH_LONG).show();

			}

			// Refresh the camera to receive more photos.
			camera.startPreview();

		} catch (Exception error) {

			Log.d("PhotoHandler", "File" + filename + "not saved: " + error.getMessage());
			Toast.makeText(context, "Image could not be saved.",Toast.LENGTH_LONG).show();

		}
		
	}
	
	/**
	 * The whole source is copied through the rotation matrix with filtering on, and for 270
	 * degrees the result's width and height are swapped.
	 */
	private Bitmap rotateBitmap(Bitmap originalBmp, int degrees){
		int width = originalBmp.getWidth();
		int height = originalBmp.getHeight();

		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotatedBitmap = Bitmap.createBitmap(originalBmp, 0, 0, width, height,
				matrix, true);
		
		return rotatedBitmap;
	}

	/**
	 * Only builds the path; onPictureTaken creates the folder when it is missing.
	 */
	public static File getDir() {

		File sdDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File finalDir = new File(sdDir, "CameraPrank");

		return finalDir;

	}
	
	/**
	 * Copies src onto a new bitmap of the same size and config before drawing, so the caption is
	 * applied to the copy.
	 */
	private Bitmap addWaterMark(Bitmap src) {
	    int w = src.getWidth();
	    int h = src.getHeight();
	    Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
	    Canvas canvas = new Canvas(result);
	    canvas.drawBitmap(src, 0, 0, null);
	    Paint textPaint = new Paint();
	    textPaint.setColor(Color.WHITE); 
	    textPaint.setTextSize(25);
	    Rect bounds = new Rect();
	    String watermarkText = context.getResources().getString(R.string.scare_waterMarkText);
	    textPaint.getTextBounds(watermarkText, 0, watermarkText.length(), bounds);
	    // Text starts at size 25 and shrinks to fit within 90% of the width, e.g. width 500 with
	    // text 600 wide gives multiplier 500/600*0.9 = 0.75 and size 18.75.
	    if (bounds.width()>(src.getWidth()*0.90)){
	    	float multiplier = ((float) src.getWidth() / bounds.width()) * 0.90f;
	    	textPaint.setTextSize(25*multiplier);
	    }
	    // Measured again so the band height and the centring use the resized text.
	    textPaint.getTextBounds(watermarkText, 0, watermarkText.length(), bounds);
	    Paint paint = new Paint();
	    paint.setColor(Color.BLACK);
	    paint.setAlpha(125);
	    Rect rect = new Rect(bounds);
	    rect.left = 0;
	    // The band spans the full width and twice the text height at the bottom, in black at alpha
	    // 125.
	    rect.top = src.getHeight()-(bounds.height()*2);
	    rect.right = src.getWidth();
	    rect.bottom = (rect.top+(bounds.height()*2));
	    canvas.drawRect(rect, paint);
	    // The text is centred horizontally, with its baseline 0.6 text heights above the bottom
	    // edge.
	    canvas.drawText(watermarkText, (src.getWidth()/2)- bounds.width()/2, (src.getHeight() - bounds.height()*0.60f), textPaint);
	    return result;
	}

}
