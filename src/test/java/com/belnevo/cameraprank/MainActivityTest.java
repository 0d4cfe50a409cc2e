/*
 * Robolectric tests for MainActivity, the settings screen. They cover how stored settings fill its
 * controls, how save and back differ, picking a custom scare image from a gallery provider, the
 * scare preview, the gallery, help and scroll buttons, the display rotation kept in
 * OrientationSingleton, and the rating prompt. setUp resets the process through Host.device
 * without a front camera and keeps one SettingsSingleton. Tests seed it with update() before
 * opening the screen and read it back after the screen finishes. Every open() is a fresh launch
 * and also counts toward the rating prompt.
 */
package com.belnevo.cameraprank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.belnevo.cameraprank.singleton.OrientationSingleton;
import com.belnevo.cameraprank.singleton.OrientationSingleton.Orientation;
import com.belnevo.cameraprank.singleton.SettingsSingleton;
import com.belnevo.cameraprank.singleton.SettingsSingleton.SettingsCustomImageTypeEnum;
import com.belnevo.cameraprank.singleton.SettingsSingleton.SettingsEnum;
import com.belnevo.cameraprank.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Obtained after Host.device has cleared the singleton, so it is the same instance the
     * activity gets.
     */
    private SettingsSingleton settings;

    @Before
    public void setUp() throws Exception {
        Host.device(false);
        settings = SettingsSingleton.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds and sets up a new MainActivity each time, which counts one more launch for the rater.
     */
    private MainActivity open() {
        return Host.launch(MainActivity.class, null).get();
    }

    private boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Idles the main looper so the click's work, such as starting an activity, has run before
     * anything is asserted.
     */
    private void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the resource, under that name, from the gallery as the user would. */
    private MainActivity pick(String name, int resource) throws Exception {
        // Image type 2 is the custom image: after the pick, radio_custom is checked and the choose
        // button can be clicked.
        settings.update(false, false, false, false, 2, SettingsCustomImageTypeEnum.NONE);
        MainActivity main = open();
        main.findViewById(R.id.chooseScareImageButton).performClick();
        // The screen asks for an image with ACTION_PICK for result. The answer is a content Uri
        // that Host.Gallery serves, as a gallery app would.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picked = Host.Gallery.add(name, resource);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(((ImageView) main.findViewById(R.id.scareImagePreview)).getDrawable());
        return main;
    }

    @Test
    public void storedSettingsAreShownEditedAndSaved() {
        // As these assertions read the arguments: max sound, protect settings, show loading,
        // vibration, image type 0 (animated, choose button hidden), no custom image.
        settings.update(true, false, false, true, 0, SettingsCustomImageTypeEnum.NONE);
        MainActivity main = open();
        assertTrue(checked(main, R.id.radio_animated));
        assertTrue(checked(main, R.id.checkBoxMaxSound) && checked(main, R.id.checkBoxEnableVibration));
        assertFalse(checked(main, R.id.checkBoxShowLoading));
        assertEquals(View.GONE, main.findViewById(R.id.chooseScareImageButton).getVisibility());

        main.findViewById(R.id.radio_static).performClick();
        main.findViewById(R.id.checkBoxMaxSound).performClick();
        main.findViewById(R.id.checkBoxShowLoading).performClick();
        // Checking protect-settings pops a help dialog; the save click still works while it shows.
        main.findViewById(R.id.checkBoxProtectSettings).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(main.getString(R.string.scare_protectSettingsHelp), shadowOf(alert).getMessage().toString());
        main.findViewById(R.id.saveDataButton).performClick();

        assertTrue(main.isFinishing());
        // radio_static is stored as 1, and the untouched vibration box keeps its stored true.
        assertEquals(1, settings.getIntSetting(SettingsEnum.IMAGE_TYPE));
        assertFalse(settings.getBooleanSetting(SettingsEnum.MAX_VOLUME_SOUND));
        assertTrue(settings.getBooleanSetting(SettingsEnum.SHOW_LOADING));
        assertTrue(settings.getBooleanSetting(SettingsEnum.FOUR_CLICKS_SETTINGS));
        assertTrue(settings.getBooleanSetting(SettingsEnum.ENABLE_VIBRATION));
    }

    @Test
    public void backDiscardsEdits() {
        MainActivity main = open();
        main.findViewById(R.id.radio_animated).performClick();
        main.findViewById(R.id.checkBoxShowLoading).performClick();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Nothing is saved, so these are the values of a fresh store: image type 1 and
        // show-loading off.
        assertEquals(1, settings.getIntSetting(SettingsEnum.IMAGE_TYPE));
        assertFalse(settings.getBooleanSetting(SettingsEnum.SHOW_LOADING));
    }

    @Test
    public void pickedGifIsCopiedOnSaveAndScares() throws Exception {
        MainActivity main = pick("ghost_animated.gif", R.drawable.scare_gif);
        main.findViewById(R.id.saveDataButton).performClick();

        // Save copies the picked file byte for byte to customImage.cpimg and records ANIMATED_GIF.
        File copy = FileUtils.getCustomImageFile(main);
        assertEquals("customImage.cpimg", copy.getName());
        assertArrayEquals(Files.readAllBytes(new File(Host.Gallery.folder(), "ghost_animated.gif").toPath()),
                Files.readAllBytes(copy.toPath()));
        assertEquals(SettingsCustomImageTypeEnum.ANIMATED_GIF, settings.getCustomImageTypeSetting());
        // With scareMode true, OverlayActivity shows the scare, which draws from the saved copy.
        Intent scare = new Intent(main, OverlayActivity.class).putExtra("scareMode", true);
        OverlayActivity overlay = Host.launch(OverlayActivity.class, scare).get();
        Host.draw(overlay.scareView);
        assertNotNull(overlay.scareView.getDrawable());
    }

    @Test
    public void scarePreviewShowsUnsavedPickAndBackReturns() throws Exception {
        MainActivity main = pick("face.png", R.drawable.exorcista);
        main.findViewById(R.id.showScareImageButton).performClick();
        // The preview replaces the content with a ScareView built from the unsaved pick: image
        // type 2 and a decoded bitmap, while the stored custom type is still NONE.
        ScareView preview = (ScareView) shadowOf(main).getContentView();
        Host.draw(preview);
        assertEquals(2, preview.imageType);
        assertNotNull(preview.bmpScare);
        assertEquals(SettingsCustomImageTypeEnum.NONE, settings.getCustomImageTypeSetting());

        // Back from the preview restores the settings layout instead of finishing, and the pick is
        // kept.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(checked(main, R.id.radio_custom));
        assertNotNull(((ImageView) main.findViewById(R.id.scareImagePreview)).getDrawable());
    }

    @Test
    public void galleryHelpAndScrollToTop() {
        // Without a front camera the gallery button is hidden; setHasFrontCamera(true) before the
        // next launch shows it.
        assertEquals(View.GONE, open().findViewById(R.id.openGalleryButton).getVisibility());
        settings.setHasFrontCamera(true);
        ActivityController<MainActivity> controller = Host.launch(MainActivity.class, null);
        MainActivity main = controller.get();
        main.findViewById(R.id.openGalleryButton).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        main.findViewById(R.id.openHelpButton).performClick();
        assertEquals(Uri.parse("http://www.prankapp.example/cameraprank"), shadowOf(main).getNextStartedActivity().getData());

        ScrollView scroll = (ScrollView) main.findViewById(R.id.scroll);
        scroll.scrollTo(0, 200);
        assertTrue(scroll.getScrollY() > 0);
        main.findViewById(R.id.moveToTopButton).performClick();
        // Scrolling to the top goes through the main looper, hence the idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, scroll.getScrollY());
        scroll.scrollTo(0, 200);
        Configuration portrait = new Configuration(main.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // The portrait change is handled by the same instance, as assertSame checks, and it
        // scrolls back to 0.
        controller.configurationChange(portrait);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(main, controller.get());
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void displayRotationSetsOrientationForPreview() {
        // ROTATION_0 and ROTATION_180 both map to PORTRAIT, 90 to LANDSCAPE and 270 to
        // LANDSCAPE_INVERSE. The orientation is read when the scare preview opens.
        int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270};
        Orientation[] expected = {Orientation.PORTRAIT, Orientation.LANDSCAPE, Orientation.PORTRAIT, Orientation.LANDSCAPE_INVERSE};
        MainActivity main = open();
        for (int i = 0; i < rotations.length; i++) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotations[i]);
            main.findViewById(R.id.showScareImageButton).performClick();
            assertEquals(expected[i], OrientationSingleton.getInstance().getOrientation());
            main.onConfigurationChanged(new Configuration());
            // Each round backs out of the preview so the next click starts from the settings
            // screen.
            main.onBackPressed();
        }
    }

    @Test
    public void raterAsksFromTheFifthLaunchAndRateNowOpensStore() {
        // Launches one to four stay below the threshold; the fifth, kept in main, reaches 5 and
        // prompts.
        for (int launch = 1; launch < 5; launch++) {
            open();
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        MainActivity main = open();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.scare_rateTitle), shadowOf(rate).getTitle().toString());
        answer(rate, AlertDialog.BUTTON_POSITIVE);
        // Rate now stores dont-show-again, so the following launch adds no dialog.
        assertEquals(Uri.parse("market://details?id=com.belnevo.cameraprank"), shadowOf(main).getNextStartedActivity().getData());
        open();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void raterLaterAsksAgainAfterFiveAndNeverStops() {
        for (int launch = 1; launch <= 5; launch++) {
            open();
        }
        // Later zeroes the count, so four more launches show nothing and the fifth shows the
        // second dialog.
        answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        for (int launch = 1; launch < 5; launch++) {
            open();
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        open();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Never stops it for good: six more launches add no dialog.
        answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        for (int launch = 1; launch <= 6; launch++) {
            open();
        }
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
