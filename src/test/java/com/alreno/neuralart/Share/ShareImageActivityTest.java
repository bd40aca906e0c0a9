/*
 * Tests the style screen opened on a 1024 square, red on the left and blue on the right: the 18
 * style thumbnails, applying a style behind a progress dialog, blending filtered and original by
 * dragging over FilterView, save and share, mix mode with weights dragged on thumbnails, the
 * back-key dialogs, and the dialogs of TasksUtils and AlrenoAlertDialog. Results are mostly read
 * from statics such as FilterView.filteredImage.
 */
package com.alreno.neuralart.Share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alreno.neuralart.AppTest;
import com.alreno.neuralart.CustomViews.CustomImageView;
import com.alreno.neuralart.FilterManager;
import com.alreno.neuralart.R;
import com.alreno.neuralart.Settings.SettingsManager;
import com.alreno.neuralart.Utils.AlrenoAlertDialog;
import com.alreno.neuralart.Utils.TasksUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareImageActivityTest extends AppTest {
    // Through the model stand-in, a style turns each colour by its model index mod 3: UI style 0
    // (model 19) turns red to blue and blue to green, 1 (24) keeps them, 2 (2) turns red to green
    // and blue to red.
    private ShareImageActivity screen;
    private ViewGroup items;
    private FilterView picture;

    @Before
    public void open() {
        screen = openStyleScreen(halves(1024, 1024));
        items = screen.findViewById(R.id.scroll_layout);
        picture = screen.findViewById(R.id.filter_view);
    }

    private CustomImageView item(int style) {
        // Each child of scroll_layout is one style's group: child 0 is the thumbnail, and child 2
        // is the overlay shown while that style runs.
        return (CustomImageView) ((ViewGroup) items.getChildAt(style)).getChildAt(0);
    }

    private void apply(int style) throws InterruptedException {
        item(style).performClick();
        // Waits until a dialog has been shown and has closed again, which happens when the
        // filter's progress dialog ends.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private void blend_half() {
        // A horizontal drag across 0.35 / 2 of the view's width; after style 2, one drag gives
        // about a half blend, and a second drag shows only the original, as the blend test checks.
        drag(picture, 100, 100, 100 + picture.getWidth() * 0.35f / 2, 100);
    }

    private File saved() throws InterruptedException {
        screen.findViewById(R.id.save_btn).performClick();
        waitForTask();
        String text = ShadowToast.getTextOfLatestToast();
        assertTrue(text.startsWith(screen.getString(R.string.saved_to)));
        // The toast reads saved_to followed by the path, so cutting off the prefix gives the
        // written file.
        return new File(text.substring(screen.getString(R.string.saved_to).length()));
    }

    @Test
    public void the_screen_shows_the_cropped_picture_and_18_named_styles() {
        assertEquals(Color.RED, drawn(picture).getPixel(10, picture.getHeight() / 2));
        assertEquals(18, items.getChildCount());
        for (int i = 0; i < 18; i++) {
            assertNotNull(item(i).getDrawable());
            assertEquals(FilterManager.styles_names[i], ((TextView) items.getChildAt(i).findViewById(R.id.style_name_tv)).getText().toString());
        }
    }

    @Test
    public void a_tapped_style_comes_back_filtered_after_the_progress_dialog() throws Exception {
        item(2).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        View overlay = ((ViewGroup) items.getChildAt(2)).getChildAt(2);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNotNull(overlay.getAnimation());

        waitUntil(() -> !progress.isShowing());
        // Style 2 turned the red left half green and the blue right half red, both in the stored
        // picture and on screen; the run also records a filter time in the settings.
        assertEquals(Color.GREEN, FilterView.filteredImage.getPixel(10, 10));
        assertEquals(Color.RED, FilterView.filteredImage.getPixel(1000, 10));
        assertEquals(Color.GREEN, drawn(picture).getPixel(10, picture.getHeight() / 2));
        assertTrue(SettingsManager.mSettings.contains("filter time"));
        assertTrue(SettingsManager.is_have_filter_time);
    }

    @Test
    public void a_horizontal_drag_blends_the_filtered_picture_with_the_original() throws Exception {
        apply(2);
        blend_half();
        // Half way from green (0, 255, 0) back to the original red (255, 0, 0) is about (128, 127,
        // 0); near allows up to 11 per channel.
        assertTrue(near(Color.rgb(128, 127, 0), drawn(picture).getPixel(10, picture.getHeight() / 2)));
        blend_half();
        assertEquals(Color.RED, drawn(picture).getPixel(10, picture.getHeight() / 2));
    }

    @Test
    public void save_writes_the_blended_picture_at_its_size_under_the_next_free_name() throws Exception {
        assertTrue(new File(SettingsManager.full_path + "image_1.jpg").createNewFile());
        apply(2);
        blend_half();
        File file = saved();
        // image_1.jpg already exists, so save takes the next free number, 2.
        assertEquals(SettingsManager.full_path + "image_2.jpg", file.getPath());
        Bitmap written = BitmapFactory.decodeFile(file.getPath());
        assertEquals(1024, written.getWidth());
        assertTrue(near(Color.rgb(128, 127, 0), written.getPixel(10, 10)));
        // The file keeps the blend: the blue bottom-right half, filtered to red and half blended
        // back, comes out at about (127, 0, 128).
        assertTrue(near(Color.rgb(127, 0, 128), written.getPixel(1013, 1013)));
    }

    @Test
    public void share_writes_the_temp_picture_and_sends_it() throws Exception {
        screen.findViewById(R.id.share_btn).performClick();
        waitForTask();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        // With no style applied, the temp JPEG holds the cropped picture itself, red at the top
        // left; JPEG loss is why near compares the pixel.
        assertEquals(Uri.fromFile(new File(SettingsManager.temp_path_jpg)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(near(Color.RED, BitmapFactory.decodeFile(SettingsManager.temp_path_jpg).getPixel(10, 10)));
    }

    /** Drags a thumbnail up by a share of its height, held long enough to count as a weight change. */
    private void raise(int style, float share) throws InterruptedException {
        CustomImageView view = item(style);
        // The press starts on the thumbnail's bottom row, y = height - 1, and moves up by share *
        // height; the real clock and the event times both pass 110 ms before the move.
        float y = view.getHeight() - 1, to = y - share * view.getHeight();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        Thread.sleep(110);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_MOVE, 10, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 10, to, 0));
    }

    @Test
    public void the_mix_button_mixes_the_dragged_weights_normalised() throws Exception {
        View mix = screen.findViewById(R.id.mix_styles_btn);
        // The mix button starts invisible, yet performClick still runs its handler; in mix mode
        // style 0 starts at weight 1.
        assertEquals(View.INVISIBLE, mix.getVisibility());
        mix.performClick();
        assertTrue(FilterManager.mix_mode);
        assertEquals(1f, item(0).get_wieght_par(), 0f);
        raise(0, 0.75f);
        raise(1, 0.25f);
        assertEquals(0.75f, item(0).get_wieght_par(), 0.02f);
        // Dragging up by a share of the height sets the weight to that share: 0.75 for style 0 and
        // 0.25 for style 1.
        assertEquals(0.25f, item(1).get_wieght_par(), 0.02f);

        mix.performClick();
        assertFalse(FilterManager.mix_mode);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The second click leaves mix mode and runs the mix. Red turns blue under style 0 and
        // stays red under style 1, so 0.75 blue plus 0.25 red is about (63, 0, 191); blue turns
        // green and stays blue, about (0, 191, 63).
        assertTrue(near(Color.rgb(63, 0, 191), FilterView.filteredImage.getPixel(10, 10)));
        assertTrue(near(Color.rgb(0, 191, 63), FilterView.filteredImage.getPixel(1000, 10)));
    }

    @Test
    public void back_in_mix_mode_asks_and_yes_returns_to_the_ordinary_mode() {
        screen.findViewById(R.id.mix_styles_btn).performClick();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Back only asks: mix mode stays on until the positive button is pressed, after which the
        // screen stays open in the ordinary mode.
        assertTrue(FilterManager.mix_mode);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FilterManager.mix_mode);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void back_while_a_filter_runs_asks_and_stop_anyway_closes_the_screen() throws Exception {
        Bitmap cropped = FilterView.filteredImage;
        item(2).performClick();
        // Back goes to the showing progress dialog; the question it raises offers stop_anyway as
        // its positive button.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.stop_anyway), ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Even after stop anyway closes the screen, the filter's work still replaces
        // FilterView.filteredImage, and the test waits for that before ending.
        waitUntil(() -> FilterView.filteredImage != cropped);
    }

    @Test
    public void a_simple_task_started_during_another_keeps_its_own_dialog() throws Exception {
        CompletableFuture<Void> first_may_end = new CompletableFuture<>(), second_may_end = new CompletableFuture<>();
        // Each task blocks on its own future through join, so the test decides when each one ends;
        // the second starts while the first still runs.
        TasksUtils.start_new_simply_task(picture, first_may_end::join, null);
        Dialog first = ShadowDialog.getLatestDialog();
        TasksUtils.start_new_simply_task(picture, second_may_end::join, null);
        Dialog second = ShadowDialog.getLatestDialog();
        first_may_end.complete(null);
        waitUntil(() -> !first.isShowing());
        // Ending the first task closes only its own dialog; the second stays up until its future
        // completes.
        assertTrue(second.isShowing());
        second_may_end.complete(null);
        waitUntil(() -> !second.isShowing());
    }

    @Test
    public void the_item_dialog_shows_its_message_and_its_three_choices() {
        // Starts at -1, so a listener that never runs fails the check.
        int[] chosen = {-1};
        AlertDialog ask = AlrenoAlertDialog.showNewDialog(screen, R.string.stop_process_title, R.string.stop_process_message,
                R.string.stop_anyway, R.string.cancel, R.string.apply, (dialog, which) -> chosen[0] = which);
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = (TextView) shadowOf(ask).getView();
        assertEquals(screen.getString(R.string.stop_process_message), message.getText().toString());
        assertTrue(message.isShown() && ask.getListView().isShown());
        assertEquals(3, ask.getListView().getCount());
        // Clicking list position 2 reports 2 as which to the listener.
        ask.getListView().performItemClick(null, 2, 2);
        assertEquals(2, chosen[0]);
    }
}
