/*
 * Drives OverlayActivity through taps on its controls, sensor events, scare-mode playback and the
 * image ScareView shows. Each test writes settings before calling overlay, so the launch sees
 * them. The overlay helper launches with the scareMode extra and draws the view that mode shows,
 * and settingsOpened counts settings as opened only when MainActivity was started and the overlay
 * is finishing.
 */
package com.belnevo.cameraprank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import com.belnevo.cameraprank.singleton.OrientationSingleton;
import com.belnevo.cameraprank.singleton.OrientationSingleton.Orientation;
import com.belnevo.cameraprank.singleton.SettingsSingleton;
import com.belnevo.cameraprank.singleton.SettingsSingleton.SettingsCustomImageTypeEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OverlayActivityTest {

    private Context app;
    private SettingsSingleton settings;
    private Sensor accelerometer, magnetometer;

    @Before
    public void setUp() throws Exception {
        Host.device(false);
        app = RuntimeEnvironment.getApplication();
        settings = SettingsSingleton.getInstance(app);
        // Both sensors are added to the shadow SensorManager so the activity can find them; tests
        // then deliver readings by calling onSensorChanged directly.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
    }

    private OverlayActivity overlay(boolean scareMode) {
        Intent intent = new Intent(app, OverlayActivity.class).putExtra("scareMode", scareMode);
        OverlayActivity overlay = Host.launch(OverlayActivity.class, intent).get();
        // Drawing gives the view a size, which tap points need: the shutter point is taken from
        // the view's width and height.
        Host.draw(scareMode ? overlay.scareView : overlay.controlsView);
        return overlay;
    }

    private void protectSettings(boolean fourClicks) {
        // Only the second flag varies here: true turns on the four-tap protection; image type 1
        // and no custom image are fixed.
        settings.update(false, fourClicks, false, false, 1, SettingsCustomImageTypeEnum.NONE);
    }

    private boolean settingsOpened(OverlayActivity overlay) {
        Intent next = shadowOf(overlay).getNextStartedActivity();
        // next is null when nothing was started. Both the MainActivity target and isFinishing must
        // hold.
        return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName()) && overlay.isFinishing();
    }

    @Test
    public void singleTapOnGearOpensSettings() {
        OverlayActivity overlay = overlay(false);
        Host.tap(overlay, 60, 60, SystemClock.uptimeMillis());
        // Runs 500 ms of main-looper work so any delayed handling of the tap is done before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(settingsOpened(overlay));
    }

    @Test
    public void protectedSettingsOpenOnlyOnQuadrupleTap() {
        // With protection on, a lone tap, even after the looper has run on, must leave settings
        // closed.
        protectSettings(true);
        OverlayActivity overlay = overlay(false);
        long now = SystemClock.uptimeMillis();
        Host.tap(overlay, 60, 60, now);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(settingsOpened(overlay));

        // Four taps within 500 ms and at most a few pixels apart. After the first pair the overlay
        // must still be open, and the second pair, starting 300 ms after the first ends, opens
        // settings.
        now = SystemClock.uptimeMillis();
        Host.tap(overlay, 60, 60, now);
        Host.tap(overlay, 62, 60, now + 100);
        assertFalse(overlay.isFinishing());
        Host.tap(overlay, 64, 58, now + 400);
        Host.tap(overlay, 60, 62, now + 500);
        assertTrue(settingsOpened(overlay));
    }

    @Test
    public void doubleTapOnShutterToastsDouble() {
        OverlayActivity overlay = overlay(false);
        // Shutter hit point: 10 px in from the right edge, at half the controls view's height.
        float x = overlay.controlsView.getWidth() - 10, y = overlay.controlsView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        Host.tap(overlay, x, y, now);
        Host.tap(overlay, x, y, now + 100);
        assertEquals("Double", ShadowToast.getTextOfLatestToast());
        assertFalse(overlay.isFinishing());
    }

    @Test
    public void sensorsSetOrientationByRoll() {
        OverlayActivity overlay = overlay(false);
        OrientationSingleton orientation = OrientationSingleton.getInstance();
        // Gravity along +y is the device held upright; along +x and -x it is rolled to one side or
        // the other. The expected orientations follow in the same order.
        float[][] gravities = {{0, 9.8f, 0}, {9.8f, 0, 0}, {-9.8f, 0, 0}};
        Orientation[] expected = {Orientation.PORTRAIT, Orientation.LANDSCAPE, Orientation.LANDSCAPE_INVERSE};
        // Starting from PORTRAIT, an accelerometer event alone, with upright gravity, is expected
        // to leave LANDSCAPE in the shared singleton.
        orientation.setOrientation(Orientation.PORTRAIT);
        overlay.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, gravities[0]).build());
        assertEquals(Orientation.LANDSCAPE, orientation.getOrientation());
        for (int i = 0; i < expected.length; i++) {
            overlay.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, gravities[i]).build());
            // Each gravity is followed by the same magnetometer reading, and the orientation is
            // checked only after both events, so each roll is judged with a fresh pair of
            // readings.
            overlay.onSensorChanged(SensorEventBuilder.newBuilder(magnetometer, new float[] {0, 20, -40}).build());
            assertEquals(expected[i], orientation.getOrientation());
        }
    }

    @Test
    public void scareAtMaxVolumeWithVibrationRestoresVolumeAndCloses() throws Exception {
        // The first and fourth flags are on, matching the max volume and vibration in the test's
        // name.
        settings.update(true, false, false, true, 1, SettingsCustomImageTypeEnum.NONE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music volume is set to 3 before launch, below the maximum, so the final check can tell a
        // restore from no change.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        OverlayActivity overlay = overlay(true);

        assertTrue(overlay.mediaPlayer.isPlaying());
        // While the scare plays, the music stream must sit at its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration and closing come later in time, so they are polled with limits of 1 s and 3 s
        // rather than asserted at once.
        Host.await(1000, () -> shadowOf(vibrator).isVibrating());
        Host.await(3000, () -> overlay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(overlay).getResultCode());
        // After closing, the volume must be back at the 3 set before launch.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void quadrupleTapNeedsSecondDoubleTapWithinOneSecondAnd100px() throws Exception {
        protectSettings(true);
        OverlayActivity overlay = overlay(false);
        long now = SystemClock.uptimeMillis();
        // The two double taps are 140 px apart in x (60 to 200), past the 100 px the test allows,
        // so the overlay must stay open.
        Host.tap(overlay, 60, 60, now);
        Host.tap(overlay, 60, 60, now + 100);
        Host.tap(overlay, 200, 60, now + 400);
        Host.tap(overlay, 200, 60, now + 500);
        assertFalse(overlay.isFinishing());

        // Each pass waits 1100 ms of wall time, past the one-second window, then reads the clock
        // again and double-taps. Two such late pairs must not add up to a quadruple tap.
        for (int late = 0; late < 2; late++) {
            Thread.sleep(1100);
            now = SystemClock.uptimeMillis();
            Host.tap(overlay, 60, 60, now);
            Host.tap(overlay, 60, 60, now + 100);
        }
        assertFalse(overlay.isFinishing());
    }

    @Test
    public void scareViewShowsTheImageTheSettingsChoose() {
        // Image type 0: the view must get a drawable and keep no bitmap in bmpScareOriginal.
        settings.update(false, false, false, false, 0, SettingsCustomImageTypeEnum.NONE);
        ScareView gif = overlay(true).scareView;
        assertNotNull(gif.getDrawable());
        assertNull(gif.bmpScareOriginal);

        // Image type 2 under the land qualifier while the shared orientation says PORTRAIT: no
        // drawable is set, so the image appears only when the view draws itself.
        settings.update(false, false, false, false, 2, SettingsCustomImageTypeEnum.NONE);
        RuntimeEnvironment.setQualifiers("land");
        OrientationSingleton.getInstance().setOrientation(Orientation.PORTRAIT);
        ScareView fallback = overlay(true).scareView;
        assertNull(fallback.getDrawable());
        Canvas canvas = new Canvas();
        fallback.draw(canvas);
        // The shadow canvas records draw calls, and the description must end with the position the
        // view chose, here (115,0).
        assertTrue(shadowOf(canvas).getDescription().endsWith("at (115,0)"));
    }
}
