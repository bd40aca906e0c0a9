/*
 * Tests pinch-zoom and panning of the filtered picture on the share screen, plus contour rescaling
 * between views. open builds a 1024-pixel square picture, filters it, and stores the view's width
 * and middle row. Each test then feeds synthetic touches to that view and checks pixel colours of
 * fresh renders. fingers builds the two-pointer events that pinch sends in down, move, up order.
 */
package com.alreno.neuralart.Share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alreno.neuralart.AppTest;
import com.alreno.neuralart.R;
import com.alreno.neuralart.Utils.Vector2d;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ZoomerTest extends AppTest {
    // Filtered by style 2: the left half is green, the right half red, and the right edge's
    // 32 columns blue.
    private FilterView picture;
    private int w, mid;

    @Before
    public void open() throws Exception {
        Bitmap cropped = halves(1024, 1024);
        Canvas canvas = new Canvas(cropped);
        // Painting the last 32 columns green makes the filter turn that strip blue, so the
        // picture's right edge can be told apart from the red half.
        canvas.clipRect(992, 0, 1024, 1024);
        canvas.drawColor(Color.GREEN);
        ShareImageActivity screen = openStyleScreen(cropped);
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.scroll_layout)).getChildAt(2)).getChildAt(0).performClick();
        // Assertions must wait until the dialog shown during filtering has closed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        picture = screen.findViewById(R.id.filter_view);
        w = picture.getWidth();
        mid = picture.getHeight() / 2;
        // Unzoomed, the blue strip reaches the view's last column; the tests rely on this starting
        // state.
        assertEquals(Color.BLUE, drawn(picture).getPixel(w - 1, mid));
    }

    private static MotionEvent fingers(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The second finger needs its own pointer id; the first keeps the default id 0.
        ids[1].id = 1;
        at[0].x = x0; at[1].x = x1;
        at[0].y = at[1].y = y;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers around x, from apart0 to apart1 pixels apart. */
    private void pinch(View view, float x, float apart0, float apart1) {
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - apart0 / 2, y, 0));
        // The pointer index 1 is packed into the action's high bits, so the view sees a second
        // finger go down.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - apart0 / 2, x + apart0 / 2, y));
        // Two move steps run: for 40 to 160 the fingers are 100, then 160 pixels apart.
        for (float f = 0.5f; f <= 1f; f += 0.5f) {
            float apart = apart0 + (apart1 - apart0) * f;
            view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, x - apart / 2, x + apart / 2, y));
        }
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - apart1 / 2, x + apart1 / 2, y));
        // The last finger lifts 50 ms after the gesture's start time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x - apart1 / 2, y, 0));
    }

    @Test
    public void a_pinch_zooms_a_drag_pans_and_a_pinch_back_restores_blending() {
        // Spreading from 40 to 160 pixels zooms 4 times, so the green left half fills the view.
        pinch(picture, w / 4f, 40, 160);
        Bitmap zoomed = drawn(picture);
        assertEquals(Color.GREEN, zoomed.getPixel(0, mid));
        assertEquals(Color.GREEN, zoomed.getPixel(w - 1, mid));

        // Dragging left by half the width brings the red right half into the last column.
        drag(picture, w * 0.75f, mid, w * 0.25f, mid);
        assertEquals(Color.GREEN, drawn(picture).getPixel(0, mid));
        assertEquals(Color.RED, drawn(picture).getPixel(w - 1, mid));

        pinch(picture, w / 2f, 160, 40);
        assertEquals(Color.BLUE, drawn(picture).getPixel(w - 1, mid));
        drag(picture, w - 10, mid, w - 10 - w * 0.35f / 2, mid);
        assertTrue(near(Color.rgb(128, 127, 0), drawn(picture).getPixel(0, mid)));
    }

    @Test
    public void panning_stops_at_the_picture_edge() {
        pinch(picture, w / 2f, 40, 160);
        // Zoomed 4 times, the blue edge takes the view's last eighth once the pan reaches it.
        for (int pan = 0; pan < 2; pan++) {
            // A drag ten widths long overshoots on purpose; the second pass checks that a further
            // drag leaves the view at the edge.
            drag(picture, w - 1, mid, -10 * w, mid);
            Bitmap at_edge = drawn(picture);
            assertEquals(Color.BLUE, at_edge.getPixel(w - 1, mid));
            // Pixels 3 columns either side of the seven-eighths mark show the blue and red strips
            // meeting there.
            assertEquals(Color.BLUE, at_edge.getPixel(w * 7 / 8 + 3, mid));
            assertEquals(Color.RED, at_edge.getPixel(w * 7 / 8 - 3, mid));
        }
    }

    @Test
    public void a_contour_scaled_to_another_view_keeps_its_place_from_the_new_origin() {
        Vector2d[] angles = {new Vector2d(15, 20)};
        // The expected point matches (point minus old origin) times scale plus new origin: (15 -
        // 10) * 2 + 100 = 110 and (20 - 10) * 2 + 50 = 70.
        LSC.scaleContourToNewView(2, 2, new Vector2d(10, 10), new Vector2d(100, 50), angles);
        assertEquals(110, angles[0].x, 0);
        assertEquals(70, angles[0].y, 0);
    }
}
