/*
 * Shows the scare image full screen, either as an animated GIF or as a static bitmap that shakes
 * sideways. buildScareView, which both constructors run, picks the source from imageType and
 * customImageType. The source is either a user file (forceFileOverwrite or the one FileUtils
 * names) or a bundled drawable, with bundled fallbacks when the file can't be read. GIF bytes go
 * to the GifImageView base, which draws them in super.onDraw. Static images are decoded into
 * bmpScareOriginal and, on the first draw, scaled and turned for the current orientation into
 * bmpScare.
 */
package com.belnevo.cameraprank;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.felipecsl.gifimageview.library.GifImageView;
import com.belnevo.cameraprank.singleton.OrientationSingleton;
import com.belnevo.cameraprank.singleton.SettingsSingleton;
import com.belnevo.cameraprank.utils.FileUtils;
import com.belnevo.cameraprank.utils.ViewTimer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ScareView extends GifImageView{
	/**
	 * Scaled and turned copy of bmpScareOriginal that onDraw paints; it is built on the first
	 * static draw, so it stays null until then.
	 */
	Bitmap 									bmpScare;
	Bitmap 									bmpScareOriginal;
	Paint 									paint;
	
	private BitmapFactory.Options			opts;

	/**
	 * Flips on every static draw, so the bitmap alternates between posX and posX + 10, giving a 10
	 * pixel shake.
	 */
	boolean scaremoved=false;
	boolean scare=false;
	/**
	 * Set once bmpScare has been built and never cleared here, so a later orientation change does
	 * not rebuild it.
	 */
	boolean resized=false;
	boolean showAd=false;
	
	private OrientationSingleton				orientationSingleton;
	
	private File								fileToLoad;
	private boolean								previewImageMode;	

	int										imageType;

	// Horizontal offset of a static image, worked out with its size on the first draw.
	private int								posX = 0;

	private Activity								activity;
	
	private SettingsSingleton.SettingsCustomImageTypeEnum customImageType;
	
	/**
	 * Limits playSound to one call per showing; onVisibilityChanged clears it when the view is
	 * hidden.
	 */
	private boolean								soundIsPlaying=false;

	public ScareView(Activity activity, int imageType, SettingsSingleton.SettingsCustomImageTypeEnum customImageType) {
		super(activity);

		buildScareView(activity, imageType, customImageType, false, null);
	}
	
	public ScareView(Activity activity, int imageType, SettingsSingleton.SettingsCustomImageTypeEnum customImageType, boolean previewImageMode, File forceFileOverwrite ) {
		super(activity);
		
		buildScareView(activity, imageType, customImageType, previewImageMode, forceFileOverwrite );
	}

	public void setScare(boolean value) {
		scare=value;
	}

	private void buildScareView(Activity activity, int imageType, SettingsSingleton.SettingsCustomImageTypeEnum customImageType, boolean previewImageMode, File forceFileOverwrite ) {
		this.imageType = imageType;
		this.activity = activity;
		this.previewImageMode = previewImageMode;
		this.customImageType = customImageType;
		this.fileToLoad= (forceFileOverwrite == null) ? FileUtils.getCustomImageFile(activity) : forceFileOverwrite;
		
		this.orientationSingleton = OrientationSingleton.getInstance();
		
		paint = new Paint();

		opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		// Gives the decoder a 32 KB scratch buffer to use while decoding.
		opts.inTempStorage = new byte[32 * 1024];

		// custom
		if(imageType == 2) {

			// With imageType 2, a customImageType not listed below loads no image at all.
			switch(customImageType) {
				case OTHER:
					buildStaticImage();
					break;
				case ANIMATED_GIF:
					buildGifImage();
					break;
				case NONE:
					buildStaticImageDefault();
					break;
				default:
					break;
			} 
		} else {
			// ghost
			if(imageType == 0) {
				buildGifImageDefault();
			} else { // exorcist default
				buildStaticImageDefault();
			}
		}

		
		
	}
	
	private void buildGifImageDefault() { 
		try {
			InputStream fis =  getResources().openRawResource(R.drawable.scare_gif);
			genericAnimatedGifProcessing(fis);
 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	private void genericAnimatedGifProcessing(InputStream fis) throws IOException {
		BufferedInputStream buf = new BufferedInputStream(fis);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(250);
		try {
			// Reads whatever available() reports, chunk by chunk, until it reports 0, so the whole
			// GIF sits in memory before setBytes.
			while (buf.available() > 0) {
				byte[] chunk = new byte[buf.available()];
				int read = buf.read(chunk, 0, chunk.length);
				bos.write(chunk, 0, read);
			}
		} finally {
			// Closing the buffered wrapper also closes fis, after a read error too.
			buf.close();
		}

		byte[] bytes = bos.toByteArray();
		bos.close();
		this.setBytes(bytes);
		this.startAnimation();
	}
		
	
	private void buildStaticImageDefault() {
		bmpScareOriginal = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.exorcista, opts);
	}
	
	private void buildStaticImage() {
		bmpScareOriginal = BitmapFactory.decodeFile(fileToLoad.getPath(), opts);
		// A missing or undecodable file falls back to the bundled static image.
		if (bmpScareOriginal == null) {
			buildStaticImageDefault();
		}
	}

	private void buildGifImage() {
		try {
			InputStream fis =  new FileInputStream(fileToLoad);
			genericAnimatedGifProcessing(fis);
 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing or unreadable file falls back to the bundled GIF.
			buildGifImageDefault();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) { 

		int x = getWidth();
		int y = getHeight();
	        
		// to considering custom image in the elseif below
		canvas.drawColor(Color.BLACK);
		
		// ghost
		startAnimation();
		
		// Plays the sound on the first draw after the view is shown; hosts other than
		// OverlayActivity get no sound.
		if(soundIsPlaying == false && activity instanceof OverlayActivity ) {		
			((OverlayActivity)activity).playSound();
			soundIsPlaying = true;
		}

		super.onDraw(canvas);
		
		// Static images (type 1 and custom non-GIF) are painted here; type 0 and custom GIFs rely
		// only on super.onDraw.
		if(imageType == 1 ||
			(imageType == 2 && customImageType.isAnimatedGif() == false)) {
			
			// resize only the once
			if (!resized) {
	
				int sizeX = bmpScareOriginal.getScaledWidth(canvas);
				int sizeY = bmpScareOriginal.getScaledHeight(canvas);
				
				// If both density-scaled sizes come out zero, the raw pixel size is used instead.
				if(sizeX == 0 && sizeY == 0) {
					sizeX = bmpScareOriginal.getWidth();
					sizeY = bmpScareOriginal.getHeight();
				}
	
				if(!previewImageMode) {
					posX = fixImageRotation(x, y, posX, sizeX, sizeY);
				} else {
					fixImageRotationPreview(x, y, sizeX, sizeY);
				}
	
				resized = true;
			}
			
			// Clears again before the bitmap, covering anything super.onDraw painted.
			canvas.drawColor(Color.BLACK);

			if (scaremoved) {
				canvas.drawBitmap(bmpScare, posX, 0, paint);
				scaremoved = false;
				new ViewTimer(50, this, activity).start();
			} else {
				canvas.drawBitmap(bmpScare, 10+posX, 0, paint);
				scaremoved = true;
				new ViewTimer(50, this, activity).start();
			}			
			
		}


	}

	/**
	 * Scales to full view height keeping the aspect, with no rotation; posX is left as it was. In
	 * portrait a too-wide result is shrunk to the view width: 400x300 in a 480x800 view gives
	 * width 1066 at full height, so it becomes 480x360.
	 */
	private void fixImageRotationPreview(int x, int y, int sizeX, int sizeY) {
		switch(orientationSingleton.getOrientation()) {
			case LANDSCAPE:
			case LANDSCAPE_INVERSE:
			{
					int newWidth = ((sizeX * y) / sizeY);
					bmpScare = Bitmap.createScaledBitmap(bmpScareOriginal,
							newWidth, y, false);
				break;
			}
	
			case PORTRAIT:
			{
					int newWidth = ((sizeX * y) / sizeY);
	
					if (newWidth > x) {
						y = (y * x) / newWidth;
						newWidth = x;
					}
	
					bmpScare = Bitmap.createScaledBitmap(bmpScareOriginal,
							newWidth, y, false);
				break;
			}
		}	
	}

	/**
	 * Builds bmpScare and returns the x offset to draw it at, which is the passed posX unless
	 * portrait centres the image. For example, a 400x300 image in a 480x800 portrait view gives a
	 * width of 300*800/400 = 600, which exceeds 480. The image is then scaled to 480x640 and gets
	 * posX 0; a narrower result is centred by half the spare width.
	 */
	public int fixImageRotation(int x, int y, int posX, int sizeX, int sizeY) {
		Matrix m = new Matrix();
		boolean matrixDone = false;
		
		switch(orientationSingleton.getOrientation()) {
			case LANDSCAPE:
				// landscape needs no rotation
				matrixDone = true;
				//no break;
			case LANDSCAPE_INVERSE:
			{
					int newWidth = ((sizeX * y) / sizeY);
					bmpScare = Bitmap.createScaledBitmap(bmpScareOriginal,
							newWidth, y, false);
					// LANDSCAPE falls through with matrixDone true, so only LANDSCAPE_INVERSE gets
					// the 180 degree turn.
					if (!matrixDone) {
						m.postRotate(180);
						bmpScare = Bitmap.createBitmap(bmpScare, 0, 0,
								newWidth, y, m, false);
					}
				break;
			}
	
			case PORTRAIT:
			{
					m.postRotate(-90);
					bmpScare = Bitmap.createBitmap(bmpScareOriginal, 0, 0,
							sizeX, sizeY, m, false);
	
					// The turned image is sizeY wide and sizeX high, so at full view height its
					// width is sizeY * y / sizeX.
					int newWidth = ((sizeY * y) / sizeX);
	
					if (newWidth > x) {
						y = (y * x) / newWidth;
						newWidth = x;
					}
	
					bmpScare = Bitmap.createScaledBitmap(bmpScare,
							newWidth, y, false);
	
					int widthDifference = x - newWidth;
					posX = widthDifference / 2;
				break;
			}
		}
		return posX;
	}
	 

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		// isShown is false when this view or an ancestor is hidden, so the next showing plays the
		// sound again.
		if(changedView.isShown() == false) {
			soundIsPlaying=false;
		}
	}

}
