package com.alreno.neuralart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.neuralart.Settings.SettingsManager;
import com.alreno.neuralart.Share.FilterView;
import com.alreno.neuralart.Share.ShareImageActivity;
import com.alreno.neuralart.Utils.TasksUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test as a new app process would: the app's static state as at start, and the main
 * screen launched, which loads the settings that the other screens read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity main;

    @Before
    public void startApp() {
        SettingsManager.mSettings = null;
        TasksUtils.is_in_process = false;
        FilterManager.is_stop_call = false;
        FilterManager.mix_mode = false;
        FilterManager.filter_id = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Background tasks run on real threads: runs the main looper, with the clock moving on, until
     * done holds.
     */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    protected static void waitForTask() throws InterruptedException {
        waitUntil(() -> !TasksUtils.is_in_process);
    }

    /** Opens the style screen on a cropped picture, as the crop screen's apply does. */
    protected static ShareImageActivity openStyleScreen(Bitmap cropped) {
        FilterView.filteredImage = cropped;
        return Robolectric.buildActivity(ShareImageActivity.class).setup().get();
    }

    /** A picture whose left half is red and right half blue. */
    protected static Bitmap halves(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        return bmp;
    }

    protected static File write(Bitmap bmp, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static Bitmap drawn(View view) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    /** A one-finger drag from (x0, y0) to (x1, y1) in the view's coordinates. */
    protected static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    protected static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }
}
