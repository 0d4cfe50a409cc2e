/*
 * Draws two button images over a GIF view, the shutter button centred on the right edge and the
 * settings icon near the top-left corner. Each onDraw stores their positions and sizes, and
 * isInsideButton and isInsideButtonSettings test touch points against those rectangles. Before the
 * first draw every rectangle is zero-sized at the origin, so only the point (0, 0) would match.
 */
package com.belnevo.cameraprank;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.felipecsl.gifimageview.library.GifImageView;

public class ControlsView extends GifImageView {

    Paint paint = new Paint();
    /**
     * Both images are decoded once, when the view is built, since field initializers run after the
     * super constructor.
     */
    Bitmap bmpButton = BitmapFactory.decodeResource(getResources(),
            R.drawable.btn_shutter_default);
    Bitmap bmpButtonSettings = BitmapFactory.decodeResource(getResources(),
            R.drawable.ic_settings_holo_light);
    int bmpButtonPosX, bmpButtonPosY, bmpButtonSizeX, bmpButtonSizeY;
    int bmpButtonSettingsPosX, bmpButtonSettingsPosY, bmpButtonSettingsSizeX, bmpButtonSettingsSizeY;

    public ControlsView(Activity activity) {
        super(activity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        bmpButtonSizeX = bmpButton.getScaledWidth(canvas);
        bmpButtonSizeY = bmpButton.getScaledHeight(canvas);

        // When the size scaled to the canvas comes out 0 in both directions, the image's raw pixel
        // size is used.
        if (bmpButtonSizeX == 0 && bmpButtonSizeY == 0) {
            bmpButtonSizeX = bmpButton.getWidth();
            bmpButtonSizeY = bmpButton.getHeight();
        }

        // On a 720 by 1280 view with a 100 by 100 button, the button is drawn at (620, 590), flush
        // with the right edge.
        bmpButtonPosX = width - bmpButtonSizeX;
        bmpButtonPosY = (height / 2) - (bmpButtonSizeY / 2);

        canvas.drawBitmap(bmpButton, bmpButtonPosX, bmpButtonPosY, paint);

        bmpButtonSettingsSizeX = bmpButtonSettings.getScaledWidth(canvas);
        bmpButtonSettingsSizeY = bmpButtonSettings.getScaledHeight(canvas);

        if (bmpButtonSettingsSizeX == 0 && bmpButtonSettingsSizeY == 0) {
            bmpButtonSettingsSizeX = bmpButtonSettings.getWidth();
            bmpButtonSettingsSizeY = bmpButtonSettings.getHeight();
        }

        // The icon is offset by half its own size, so a 64 by 64 icon is drawn at (32, 32).
        bmpButtonSettingsPosX = bmpButtonSettingsSizeX / 2;
        bmpButtonSettingsPosY = bmpButtonSettingsSizeY / 2;

        canvas.drawBitmap(bmpButtonSettings, bmpButtonSettingsPosX, bmpButtonSettingsPosY, paint);
    }

    public boolean isInsideButton(float x, float y) {
        // Edges count as inside; with the button at (620, 590) sized 100, the point (720, 690) is
        // a hit.
        if (x >= bmpButtonPosX && x <= bmpButtonPosX + bmpButtonSizeX &&
                y >= bmpButtonPosY && y <= bmpButtonPosY + bmpButtonSizeY) {
            return true;
        }

        return false;
    }

    public boolean isInsideButtonSettings(float x, float y) {
        if (x >= bmpButtonSettingsPosX && x <= bmpButtonSettingsPosX + bmpButtonSettingsSizeX &&
                y >= bmpButtonSettingsPosY && y <= bmpButtonSettingsPosY + bmpButtonSettingsSizeY) {
            return true;
        }

        return false;
    }
}
