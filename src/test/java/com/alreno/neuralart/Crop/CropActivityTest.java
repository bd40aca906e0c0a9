/*
 * Drives the crop screen as a user would: open taps a main-screen button, builds the CropActivity
 * it starts, and returns the picker or camera request that screen started for result. Each test
 * answers that request through receiveResult, waits for the background load, then checks the
 * bitmap in CropView, its square sub_rect window, rotation, and apply's hand-off to the style
 * screen. Media answers content queries, so a content Uri resolves to a file the test wrote.
 */
package com.alreno.neuralart.Crop;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.alreno.neuralart.AppTest;
import com.alreno.neuralart.R;
import com.alreno.neuralart.Settings.SettingsManager;
import com.alreno.neuralart.Share.FilterView;
import com.alreno.neuralart.Share.ShareImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CropActivityTest extends AppTest {
    private CropActivity crop;
    private CropView view;

    /** The phone's media provider, as far as the picker and the camera need it: one picture. */
    public static class Media extends ContentProvider {
        /**
         * Static, so a test can set it before the crop screen queries; query puts it in every row
         * it builds.
         */
        static String picture_path;
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri and selection: any query gets one row whose DATA column is picture_path,
         * so FileUtils.getPath resolves every content Uri, such as media/7 below, to that one
         * file.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture_path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Taps a main screen button and starts the crop screen it opens, on a phone with a picker and a camera. */
    private Intent open(int button) {
        // One fake app is registered for the chooser and the image-capture actions, so both
        // requests resolve in the shadow package manager.
        for (String action : new String[]{Intent.ACTION_CHOOSER, MediaStore.ACTION_IMAGE_CAPTURE}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "picker";
            app.activityInfo.name = action;
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(action), app);
        }
        main.findViewById(button).performClick();
        // The click leaves the crop intent as the main screen's next started activity; setup takes
        // the crop screen through create, start and resume.
        crop = Robolectric.buildActivity(CropActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        view = crop.findViewById(R.id.crop_view);
        return shadowOf(crop).getNextStartedActivityForResult().intent;
    }

    private void pick(Uri picture) throws Exception {
        Intent picker = open(R.id.open_gallery_btn);
        // RESULT_OK with the picture's Uri as data; the load runs as a background task, so
        // waitForTask holds until it ends before the view is drawn and read.
        shadowOf(crop).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        waitForTask();
        drawn(view);
    }

    private File picture(String name, int width, int height) throws Exception {
        return write(halves(width, height), new File(main.getCacheDir(), name));
    }

    @Test
    public void a_file_picture_is_shown_and_kept() throws Exception {
        pick(Uri.fromFile(picture("p.png", 600, 300)));
        assertEquals(600, view.bmp.getWidth());
        assertEquals(300, view.bmp.getHeight());
        assertTrue(new File(SettingsManager.full_path + "Temp/crop_temp_photo.jpg").isFile());
    }

    @Test
    public void a_content_picture_with_a_long_shorter_side_is_shrunk_to_1024() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Media.picture_path = picture("big.png", 3000, 2400).getPath();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        pick(uri);
        // A 3000 by 2400 picture has its shorter side above 1024, so both sides scale by 1024 /
        // 2400: 2400 becomes 1024 and 3000 becomes 1280.
        assertEquals(1280, view.bmp.getWidth());
        assertEquals(1024, view.bmp.getHeight());
    }

    @Test
    public void a_picture_without_a_path_fails_into_the_error_toast() throws Exception {
        // An http Uri is neither file nor content, so getPath gives null and the load ends in the
        // error toast.
        pick(Uri.parse("http://pictures/1.png"));
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a_cancelled_picker_closes_the_screen() {
        Intent picker = open(R.id.open_gallery_btn);
        shadowOf(crop).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void a_camera_photo_is_shown() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Intent camera = open(R.id.open_camera_btn);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes the photo at the fixed camera path itself and answers with no data
        // intent; the 400 by 500 size is kept because its shorter side is under 1024.
        write(halves(400, 500), new File(SettingsManager.temp_path_for_camera_photo));
        shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, null);
        waitForTask();
        assertEquals(400, view.bmp.getWidth());
        assertEquals(500, view.bmp.getHeight());
    }

    @Test
    public void dragging_along_the_long_side_moves_the_window() throws Exception {
        pick(Uri.fromFile(picture("p.png", 600, 300)));
        // For 600 by 300 the window is the 300-pixel square centred on the long side, so left =
        // (600 - 300) / 2 = 150. The 300-pixel window fills the view's width, so to_bitmap turns
        // view pixels into bitmap pixels; dragging 100 view pixels left moves the window 100 *
        // to_bitmap pixels right.
        assertEquals(150, view.sub_rect.left);
        float to_bitmap = 300f / view.getWidth();
        drag(view, 200, 100, 100, 100);
        drawn(view);
        assertEquals(150 + (int) (100 * to_bitmap), view.sub_rect.left);
        assertEquals(299, view.sub_rect.height());
    }

    @Test
    public void a_square_picture_cannot_be_moved() throws Exception {
        pick(Uri.fromFile(picture("p.png", 300, 300)));
        // A square picture leaves no room to move: the drag only shows the rectang_image toast,
        // and the window stays at 0.
        drag(view, 200, 100, 100, 100);
        assertEquals(crop.getString(R.string.rectang_image), ShadowToast.getTextOfLatestToast());
        drawn(view);
        assertEquals(0, view.sub_rect.left);
    }

    @Test
    public void each_rotate_button_turns_the_picture_by_90_degrees() throws Exception {
        pick(Uri.fromFile(picture("p.png", 600, 300)));
        crop.findViewById(R.id.rotate_right_iv).performClick();
        waitForTask();
        // Turning 600 by 300 right makes it 300 wide and 600 tall with the red left half on top;
        // the two left turns that follow make one left turn in all, with blue on top.
        assertEquals(300, view.bmp.getWidth());
        assertEquals(Color.RED, view.bmp.getPixel(150, 0));
        assertEquals(Color.BLUE, view.bmp.getPixel(150, 599));
        crop.findViewById(R.id.rotate_left_iv).performClick();
        waitForTask();
        crop.findViewById(R.id.rotate_left_iv).performClick();
        waitForTask();
        assertEquals(Color.BLUE, view.bmp.getPixel(150, 0));
        assertEquals(Color.RED, view.bmp.getPixel(150, 599));
    }

    @Test
    public void apply_hands_the_square_at_1024_to_the_style_screen_and_coming_back_restores() throws Exception {
        pick(Uri.fromFile(picture("p.png", 600, 300)));
        crop.findViewById(R.id.rotate_right_iv).performClick();
        waitForTask();
        drawn(view);
        crop.findViewById(R.id.apply_btn).performClick();
        waitForTask();
        Bitmap square = FilterView.filteredImage;
        // After a right turn the 300-pixel window sits across the middle of the 600-pixel height,
        // red above blue, and is scaled to a 1024 square in FilterView.filteredImage.
        assertEquals(1024, square.getWidth());
        assertEquals(1024, square.getHeight());
        assertEquals(Color.RED, square.getPixel(512, 10));
        assertEquals(Color.BLUE, square.getPixel(512, 1013));
        ShadowActivity.IntentForResult style = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(ShareImageActivity.class.getName(), style.intent.getComponent().getClassName());

        shadowOf(crop).receiveResult(style.intent, Activity.RESULT_CANCELED, null);
        waitForTask();
        // A cancelled style screen brings the crop screen back to the picture as loaded, 600 wide
        // and not turned, and the crop screen stays open.
        assertEquals(600, view.bmp.getWidth());
        assertFalse(crop.isFinishing());
    }
}
