/*
 * Robolectric tests that drive CameraActivity through the prank the way a user would. The camera
 * screen starts with a preview and launches OverlayActivity for the controls. A shutter tap there
 * returns a result that replaces the preview with a frozen PhotoView, then a scare overlay plays
 * and the plain preview comes back. Host supplies the device, surfaces, drawing, launches and
 * waiting, and each test begins in launch(), which resets the app's singletons. The activity
 * results the system would deliver are fed back by hand with receiveResult, in the order the
 * camera expects them.
 */
package com.belnevo.cameraprank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnevo.cameraprank.singleton.SettingsSingleton;
import com.belnevo.cameraprank.utils.PhotoHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private ActivityController<CameraActivity> controller;
    private CameraActivity camera;

    private View content() {
        return ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The surface is created only after setup, once the preview SurfaceView exists.
     * getNextStartedActivityForResult removes the controls intent from the queue, so later reads
     * see only activities started after it.
     */
    private Intent launch(boolean frontCamera) throws Exception {
        Host.device(frontCamera);
        controller = Host.launch(CameraActivity.class, null);
        camera = controller.get();
        Host.surface(camera);
        return shadowOf(camera).getNextStartedActivityForResult().intent;
    }

    /** As a user runs it: shutter tap, scare, plain preview again; or the scare left early. */
    private void scare(boolean frontCamera, boolean leftEarly) throws Exception {
        Intent controlsIntent = launch(frontCamera);
        SurfaceView preview = (SurfaceView) content();
        OverlayActivity controls = Host.launch(OverlayActivity.class, controlsIntent).get();
        Host.draw(controls.controlsView);
        // Taps 10 pixels in from the right edge, half way down; the controls must then finish with
        // RESULT_OK within two seconds.
        float x = controls.controlsView.getWidth() - 10, y = controls.controlsView.getHeight() / 2f;
        Host.tap(controls, x, y, SystemClock.uptimeMillis());
        Host.await(2000, () -> controls.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controls).getResultCode());

        // Paused first, as it would be under the overlay. The result swaps the preview for a
        // PhotoView, so the old view's surface is destroyed by hand.
        controller.pause();
        shadowOf(camera).receiveResult(controlsIntent, Activity.RESULT_OK, shadowOf(controls).getResultIntent());
        Host.surfaceGone(preview);
        View frozen = content();
        assertTrue(frozen instanceof PhotoView);
        // Creates the surface of the SurfaceView that now has id 563258. Drawing the frozen frame
        // leads to the scare being started asynchronously, hence the wait.
        SurfaceView small = Host.surface(camera);
        Host.draw(frozen);
        Host.await(2000, () -> shadowOf(camera).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult scareIntent = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(12, scareIntent.requestCode);
        // Leaving early: the scare result arrives before any scare screen runs, the small surface
        // goes and the full preview's surface is created again.
        if (leftEarly) {
            shadowOf(camera).receiveResult(scareIntent.intent, Activity.RESULT_OK, null);
            Host.surfaceGone(small);
            Host.surface(camera);
            return;
        }
        OverlayActivity scare = Host.launch(OverlayActivity.class, scareIntent.intent).get();
        assertTrue(shadowOf(scare).getContentView() instanceof ScareView);
        Host.draw(scare.scareView);
        // Host gives the scream 1500 ms of media, and the overlay must finish with RESULT_OK
        // within three seconds.
        assertTrue(scare.mediaPlayer.isPlaying());
        Host.await(3000, () -> scare.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scare).getResultCode());

        shadowOf(camera).receiveResult(scareIntent.intent, Activity.RESULT_OK, shadowOf(scare).getResultIntent());
        assertTrue(content() instanceof SurfaceView);
        // With a front camera the victim photo is saved off the main thread, and the wait ends
        // once its name is stored in the settings.
        if (frontCamera) {
            Host.await(2000, () -> SettingsSingleton.getInstance(camera).getLastPhotoTaken() != null);
        }
        controller.resume();
    }

    @Test
    public void launchShowsBackPreviewAndOverlayControls() throws Exception {
        Intent overlay = launch(true);

        // Camera 0 is the back camera set up in Host.device; the front camera only has to be
        // recorded as present.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(content() instanceof SurfaceView);
        assertTrue(SettingsSingleton.getInstance(camera).hasFrontCamera());
        assertEquals(OverlayActivity.class.getName(), overlay.getComponent().getClassName());
        OverlayActivity controls = Host.launch(OverlayActivity.class, overlay).get();
        assertTrue(shadowOf(controls).getContentView() instanceof ControlsView);
    }

    @Test
    public void shutterTapFreezesFrameThenScaresAndReturnsToPreview() throws Exception {
        scare(false, false);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void scareTakesSavesAndScansTheVictimPhoto() throws Exception {
        scare(true, false);

        // With a front camera the scare ends on camera 1, the one that takes the photo.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        String name = SettingsSingleton.getInstance(camera).getLastPhotoTaken();
        assertTrue(name, name.matches("CP_\\d+\\.jpg"));
        File photo = new File(PhotoHandler.getDir(), name);
        assertTrue(photo.length() > 0);
        // The photo lives under Pictures/CameraPrank and its absolute path is handed to the media
        // scanner.
        assertTrue(photo.getPath().endsWith("Pictures/CameraPrank/" + name));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));
    }

    @Test
    public void scareLeftWithinTheSecondTakesNoPhoto() throws Exception {
        scare(true, true);
        // Sleeps past the one-second window and draws again, so a delayed capture would already
        // have run.
        Thread.sleep(1500);
        Host.draw(content());
        assertNull(SettingsSingleton.getInstance(camera).getLastPhotoTaken());
    }

    @Test
    public void photoAfterScareIsShownSharedAndClosed() throws Exception {
        scare(true, false);
        // After the scare the camera starts one more overlay for result, and launching it opens
        // ShowPhotoAfterScareActivity with no interstitial logged yet.
        OverlayActivity overlay = Host.launch(OverlayActivity.class,
                shadowOf(camera).getNextStartedActivityForResult().intent).get();
        Intent photoIntent = shadowOf(overlay).getNextStartedActivity();
        assertEquals(ShowPhotoAfterScareActivity.class.getName(), photoIntent.getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

        ActivityController<ShowPhotoAfterScareActivity> photoController =
                Host.launch(ShowPhotoAfterScareActivity.class, photoIntent);
        ShowPhotoAfterScareActivity photo = photoController.get();
        assertNotNull(((ImageView) photo.findViewById(R.id.photoTaken)).getDrawable());
        // Logs under these tags show the ads: a banner on the photo screen, and an interstitial
        // only after that screen is destroyed.
        assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
        photo.findViewById(R.id.sharePhotoButton).performClick();
        Intent chooser = shadowOf(photo).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        String name = SettingsSingleton.getInstance(camera).getLastPhotoTaken();
        assertEquals(Uri.fromFile(new File(PhotoHandler.getDir(), name)),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        photo.onBackPressed();
        assertTrue(photo.isFinishing());
        photoController.pause().stop().destroy();
        assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }

    @Test
    public void interstitialAfterScareAndBackClosesTheApp() throws Exception {
        scare(false, false);
        ShadowActivity.IntentForResult overlayIntent = shadowOf(camera).getNextStartedActivityForResult();
        OverlayActivity overlay = Host.launch(OverlayActivity.class, overlayIntent.intent).get();
        // Without a photo, the overlay after the scare logs one interstitial at once. Backing out
        // returns RESULT_CANCELED, the camera finishes and a second interstitial is logged.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

        overlay.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(overlay).getResultCode());
        shadowOf(camera).receiveResult(overlayIntent.intent, Activity.RESULT_CANCELED, shadowOf(overlay).getResultIntent());
        assertTrue(camera.isFinishing());
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void showLoadingHoldsTheFrozenFrameForTwoSeconds() throws Exception {
        launch(false);
        // The third flag turns show-loading on; the fifth argument sets image type 1.
        SettingsSingleton.getInstance(camera).update(false, false, true, false, 1, SettingsSingleton.SettingsCustomImageTypeEnum.NONE);
        PhotoView frozen = new PhotoView(camera, Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888), new Point(320, 240), camera, 2);
        long start = System.currentTimeMillis();
        Host.draw(frozen);
        // Not ready on the first draw; drawing again until ready must take at least 2000 ms.
        assertFalse(frozen.isReady());
        Host.await(4000, () -> { Host.draw(frozen); return frozen.isReady(); });
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }
}
