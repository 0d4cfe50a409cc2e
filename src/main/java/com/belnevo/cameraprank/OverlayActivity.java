/*
 * Full-screen translucent activity that shows a ScareView or a ControlsView, chosen by the
 * "scareMode" extra of its starting intent, and reports back to its caller through setResult. In
 * scare mode, a background thread optionally vibrates, waits, and then finishes with RESULT_OK. In
 * controls mode, touches go through TouchListener into onSingleTapConfirmed, onDoubleTap and
 * onQuadrupleTap; these either finish with RESULT_OK and the current orientation name or open
 * MainActivity. Accelerometer and magnetometer readings, registered from onResume until onPause,
 * keep OrientationSingleton updated. When playSound raises the music volume, originalVolume lets
 * onPause, onDestroy or the end of playback restore it.
 */
package com.belnevo.cameraprank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.belnevo.cameraprank.singleton.AdMobSingleton;
import com.belnevo.cameraprank.singleton.OrientationSingleton;
import com.belnevo.cameraprank.singleton.OrientationSingleton.Orientation;
import com.belnevo.cameraprank.singleton.SettingsSingleton;
import com.belnevo.cameraprank.singleton.SettingsSingleton.SettingsCustomImageTypeEnum;
import com.belnevo.cameraprank.singleton.SettingsSingleton.SettingsEnum;
import com.belnevo.cameraprank.utils.TouchListener;

public class OverlayActivity extends Activity implements SensorEventListener, Runnable {
    ControlsView controlsView;
    ScareView scareView;

    private SettingsSingleton settings;

    private AudioManager audio;
    /**
     * Created once in onCreate from the raw sound resource and released in onDestroy.
     */
    MediaPlayer mediaPlayer;
    /**
     * -1 means the volume was not raised, so revertVolumeChange does nothing. It goes back to -1
     * once the saved level is restored.
     */
    private int originalVolume = -1;

    /**
     * onTouchEvent forwards every touch event to it.
     */
    TouchListener touchListener;

    private SensorManager mSensorManager;
    Sensor accelerometer;
    Sensor magnetometer;

    private OrientationSingleton orientationSingleton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = SettingsSingleton.getInstance(this);

        // requestWindowFeature has to be called before any content view is set, which happens
        // further down.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        controlsView = new ControlsView(this);

        int imageType = settings.getIntSetting(SettingsEnum.IMAGE_TYPE);
        SettingsCustomImageTypeEnum customImageType = settings.getCustomImageTypeSetting();
        scareView = new ScareView(this, imageType, customImageType);

        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mediaPlayer = MediaPlayer.create(this, R.raw.exorcista);
        originalVolume = -1;

        touchListener = new TouchListener(this);

        /**
         * Sensors to determine device's orientation
         */

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        orientationSingleton = OrientationSingleton.getInstance();

        // The starting intent must carry extras; if it does not, getExtras returns null and these
        // calls throw.
        boolean statusScareMode = getIntent().getExtras().getBoolean("scareMode");
        boolean showAd = getIntent().getExtras().getBoolean("showAd");
        boolean showCameraPhoto = getIntent().getExtras().getBoolean("showCameraPhoto");

        if (statusScareMode) {
            setContentView(scareView);
            new Thread(this).start();
        } else {
            setContentView(controlsView);
            // An interstitial is shown only when showAd is set and showCameraPhoto is not.
            // showCameraPhoto opens ShowPhotoAfterScareActivity whatever showAd says.
            if (showAd && !showCameraPhoto) {
                AdMobSingleton adMobSingleton = AdMobSingleton.getInstance(this);
                adMobSingleton.showInterstitialAd(true);
            } else if (showCameraPhoto) {
                Intent intent = new Intent(this, ShowPhotoAfterScareActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The saved volume is restored before the player is released, so a sound cut short still
        // leaves the stream at its old level.
        revertVolumeChange();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both sensors are needed together; onSensorChanged computes an orientation only once each
        // has reported.
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also restores the volume and stops sensor updates, so nothing changes the volume
        // or orientation while the activity is in the background.
        revertVolumeChange();
        mSensorManager.unregisterListener(this);
    }

    private void increaseVolumeToMax() {
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The current level is saved before raising it. For example, with level 5 out of 15,
        // originalVolume becomes 5, the stream is set to 15, and revertVolumeChange later sets it
        // back to 5 and resets the field to -1.
        originalVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
    }

    private void revertVolumeChange() {
        if (originalVolume > -1) {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
            originalVolume = -1;
        }
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("finishApp", true);
        // RESULT_CANCELED together with the finishApp extra lets the caller tell a back press
        // apart from a normal finish.
        setResult(RESULT_CANCELED, result);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchListener.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public boolean onSingleTapConfirmed(MotionEvent evt) {
        float x = evt.getX();
        float y = evt.getY();

        // The main button finishes with RESULT_OK and the orientation name. The settings button
        // opens MainActivity on a single tap only when four-click protection is off; otherwise
        // only onQuadrupleTap opens it.
        if (controlsView.isInsideButton(x, y)) {
            Intent result = new Intent();
            setResult(RESULT_OK, result);
            result.putExtra("ORIENTATION", orientationSingleton.getOrientation().name());
            finish();
        } else if (controlsView.isInsideButtonSettings(x, y)) {

            boolean fourClicksForSettings = settings.getBooleanSetting(SettingsEnum.FOUR_CLICKS_SETTINGS);
            if (!fourClicksForSettings) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);

                // Close the activity
                finish();
            }
        }
        return true;
    }

    public boolean onQuadrupleTap(MotionEvent evt) {
        float x = evt.getX();
        float y = evt.getY();
        // A quadruple tap opens the settings whatever the protection setting says.
        if (controlsView.isInsideButtonSettings(x, y)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            // Close the activity
            finish();
        }

        return true;
    }

    public boolean onDoubleTap(MotionEvent evt) {
        float x = evt.getX();
        float y = evt.getY();

        if (controlsView.isInsideButton(x, y)) {
            Toast.makeText(this, "Double", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    public void playSound() {
        boolean useMaxVolume = settings.getBooleanSetting(SettingsEnum.MAX_VOLUME_SOUND);
        // The completion listener is attached only when the volume was raised; without max volume
        // the stream level is never touched.
        if (useMaxVolume) {
            increaseVolumeToMax();
        }

        mediaPlayer.start();

        if (useMaxVolume) {
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    revertVolumeChange();
                }
            });
        }
    }


    private float[] mGravity;
    private float[] mMagnetic;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Copies are kept because the framework may reuse the event and its values array.
                mGravity = event.values.clone();
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                mMagnetic = event.values.clone();
                break;
            default:
                return;
        }

        // Until both sensors have reported at least once, the orientation defaults to LANDSCAPE.
        if (mGravity != null && mMagnetic != null) {
            getDirection();
        } else {
            orientationSingleton.setOrientation(Orientation.LANDSCAPE);
        }
    }

    private void getDirection() {
        float[] rotationMatrix = new float[9];
        float[] remappedMatrix = new float[9];
        SensorManager.getRotationMatrix(rotationMatrix, null, mGravity, mMagnetic);
        // Swapping the Y and Z axes measures the angles for a device held upright, with the screen
        // facing the user.
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X,
                SensorManager.AXIS_Z, remappedMatrix);

        float[] values = new float[3];
        SensorManager.getOrientation(remappedMatrix, values);

        // getOrientation returns radians, and this loop turns them into degrees so the thresholds
        // below are in degrees.
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (values[i] * 180 / Math.PI);
        }

        // Roll below -45 degrees counts as landscape, -45 up to 45 as portrait, and 45 or more as
        // inverse landscape. For example, -60 gives LANDSCAPE, 10 gives PORTRAIT and 45 gives
        // LANDSCAPE_INVERSE.
        if (values[2] < -45) {
            orientationSingleton.setOrientation(Orientation.LANDSCAPE);
        } else if (values[2] < 45) {
            orientationSingleton.setOrientation(Orientation.PORTRAIT);
        } else {
            orientationSingleton.setOrientation(Orientation.LANDSCAPE_INVERSE);
        }
    }

    @Override
    public void run() {
        // Runs on its own thread. With vibration on, the device vibrates for 2000 ms starting 200
        // ms in, and the activity finishes after about 2200 ms in all; without vibration it
        // finishes after 2000 ms. An interruption skips the rest of the wait, but the activity
        // still finishes.
        try {
            if (settings.getBooleanSetting(SettingsEnum.ENABLE_VIBRATION)) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                Thread.sleep(200);
                v.vibrate(2000);
            }
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Close the activity
        Intent result = new Intent();
        setResult(RESULT_OK, result);
        finish();
    }
}
