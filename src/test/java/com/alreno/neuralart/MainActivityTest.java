/*
 * Checks the main screen as AppTest starts it: the example grid GalleryController builds, the fade
 * on tapping a filtered picture, the mode each button sets before opening the crop screen, and the
 * folders SettingsManager makes.
 */
package com.alreno.neuralart;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreno.neuralart.Crop.CropActivity;
import com.alreno.neuralart.Settings.SettingsManager;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    private static android.graphics.Bitmap shown(View item, int id) {
        // Assumes the ImageView holds a BitmapDrawable; the tests compare the very bitmap objects,
        // not their pixels.
        return ((BitmapDrawable) ((ImageView) item.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void gallery_shows_seven_rows_of_example_pairs() {
        LinearLayout grid = main.findViewById(R.id.grid_ll);
        assertEquals(7, grid.getChildCount());
        for (int id = 0; id < 14; id++) {
            // Example id sits in row id / 2, on the left for even ids and on the right for odd
            // ones, so id 5 is row 2's right item.
            View item = grid.getChildAt(id / 2).findViewById(id % 2 == 0 ? R.id.left_item : R.id.right_item);
            assertSame(GalleryController.filtered_bmps[id], shown(item, R.id.filtered_civ));
            // Originals are found by name: original_map[id] is looked up in original_names, and
            // that index picks from original_bmps, so several examples can share one original.
            int original = Arrays.asList(GalleryController.original_names).indexOf(GalleryController.original_map[id]);
            assertSame(GalleryController.original_bmps[original], shown(item, R.id.original_civ));
            assertNotNull(GalleryController.filtered_bmps[id]);
            assertEquals(GalleryController.styles_map[id], ((TextView) item.findViewById(R.id.style_name_tv)).getText().toString());
        }
    }

    @Test
    public void tapping_a_filtered_picture_fades_it_out_and_back() {
        // findViewById on the grid returns the first match, which is the first example's filtered
        // picture.
        View filtered = main.findViewById(R.id.grid_ll).findViewById(R.id.filtered_civ);
        filtered.performClick();
        Animation fade = filtered.getAnimation();
        assertTrue(fade instanceof AlphaAnimation);
        // One repeat in REVERSE mode fades the picture out and then back in.
        assertEquals(1, fade.getRepeatCount());
        assertEquals(Animation.REVERSE, fade.getRepeatMode());
    }

    @Test
    public void each_button_opens_the_crop_screen_in_its_mode() {
        main.findViewById(R.id.open_gallery_btn).performClick();
        // The mode travels in the static CropActivity.cameFrom, set before the start, not in the
        // intent.
        assertEquals(CropActivity.CameFrom.CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_GALLERY, CropActivity.cameFrom);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), started.getComponent().getClassName());

        main.findViewById(R.id.open_camera_btn).performClick();
        assertEquals(CropActivity.CameFrom.CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_CAMERA, CropActivity.cameFrom);
        assertEquals(CropActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void start_makes_the_settings_folder_and_its_temp_folder() {
        // full_path ends in a folder named after the app, and the camera photo's path lies in its
        // Temp folder.
        assertTrue(SettingsManager.full_path.endsWith("/" + main.getString(R.string.app_name) + "/"));
        assertTrue(new File(SettingsManager.full_path, "Temp").isDirectory());
        assertEquals(SettingsManager.full_path + "Temp/Temp_Camera_Photo.jpg", SettingsManager.temp_path_for_camera_photo);
    }
}
