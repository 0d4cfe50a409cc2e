/*
 * Stand-in for the GifImageView library (no version of it is served): an ImageView that hands the
 * GIF's decoding and animation to the platform's ImageDecoder.
 */
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.ByteBuffer;

public class GifImageView extends ImageView {

    private byte[] bytes;
    private boolean animating = false;

    public GifImageView(Context context) {
        super(context);
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
        animating = false;
    }

    /** Shows and starts the GIF once; later calls, and calls without bytes, do nothing. */
    public void startAnimation() {
        if (bytes == null || animating) {
            return;
        }
        animating = true;
        try {
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            setImageDrawable(drawable);
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } catch (IOException e) {
            Log.e("GifImageView", "GIF not decoded", e);
        }
    }
}
