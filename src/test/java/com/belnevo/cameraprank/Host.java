package com.belnevo.cameraprank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belnevo.cameraprank.notification.RebootService;
import com.belnevo.cameraprank.singleton.AdMobSingleton;
import com.belnevo.cameraprank.singleton.NotificationSingleton;
import com.belnevo.cameraprank.singleton.OrientationSingleton;
import com.belnevo.cameraprank.singleton.SettingsSingleton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

/** The host's part under Robolectric: the device, the surface, drawing and launching screens. */
final class Host {

    /**
     * Fresh process: the singletons go; a back camera (and a front one), the scream's media info
     * and the RebootService that a bind creates come.
     */
    static void device(boolean frontCamera) throws Exception {
        for (Class<?> singleton : new Class<?>[] {SettingsSingleton.class, AdMobSingleton.class,
                NotificationSingleton.class, OrientationSingleton.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        if (frontCamera) {
            addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        RebootService reboot = Robolectric.setupService(RebootService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(reboot, RebootService.class), reboot.onBind(null));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://com.belnevo.cameraprank/" + R.raw.exorcista),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The system creates the preview surface of the activity's current SurfaceView. */
    static SurfaceView surface(Activity activity) {
        SurfaceView view = (SurfaceView) activity.findViewById(563258);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
        return view;
    }

    /** The system destroys the surface of a view taken off the screen. */
    static void surfaceGone(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    /** Draws the view as the screen would, at the size it was laid out with. */
    static void draw(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap screen = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
    }

    /** A finger down and up at (x, y), at the given uptime. */
    static void tap(Activity activity, float x, float y, long at) {
        activity.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Launches the activity that an app intent asked for, as the system would. */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lets the main looper run while waiting, at most ms, for the app's own threads. */
    static void await(long ms, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The gallery's content provider, serving the files of one folder for a pick. */
    public static class Gallery extends ContentProvider {
        static File folder() {
            File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery");
            folder.mkdirs();
            return folder;
        }

        /** Puts a copy of the app's resource into the gallery and gives the Uri a pick returns. */
        static Uri add(String name, int resource) throws Exception {
            Robolectric.setupContentProvider(Gallery.class, "gallery");
            try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(resource)) {
                Files.copy(in, new File(folder(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return Uri.parse("content://gallery/" + name);
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {new File(folder(), uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(folder(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "image/*"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
