package com.belnevo.cameraprank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric, as the README says: the launcher's CameraActivity, held in landscape as
 * the manifest asks, with a back and a front camera, then the overlay it asks for, and prints each screen with its views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Start {

    @Test
    public void start() throws Exception {
        Host.device(true);
        CameraActivity camera = Host.launch(CameraActivity.class, null).get();
        Host.surface(camera);
        print(camera);
        OverlayActivity overlay = Host.launch(OverlayActivity.class,
                shadowOf(camera).getNextStartedActivityForResult().intent).get();
        Host.draw(overlay.controlsView);
        print(overlay);
        ControlsView controls = overlay.controlsView;
        System.out.println("  shutter at (" + controls.bmpButtonPosX + ", " + controls.bmpButtonPosY
                + "), settings gear at (" + controls.bmpButtonSettingsPosX + ", " + controls.bmpButtonSettingsPosY + ")");
    }

    private static void print(Activity activity) {
        System.out.println("Screen up: " + activity.getClass().getSimpleName());
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
