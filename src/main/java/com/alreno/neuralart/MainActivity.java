package com.alreno.neuralart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alreno.neuralart.Crop.CropActivity;
import com.alreno.neuralart.Settings.SettingsManager;

/**
 * The app's start: the example gallery, and two buttons that open the crop screen with a picture
 * from the gallery or the camera.
 */
public class MainActivity extends Activity {

    /**
     * Screen width in pixels, set before any other screen starts.
     */
    public static int display_width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        setContentView(R.layout.main_activity_layout);

        display_width = getResources().getDisplayMetrics().widthPixels;
        SettingsManager.initSettings(this);

        GalleryController.load_bmps(this);
        GalleryController.build_grid(this, (LinearLayout) findViewById(R.id.grid_ll));

        findViewById(R.id.open_gallery_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_crop(CropActivity.CameFrom.CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_GALLERY);
            }
        });
        findViewById(R.id.open_camera_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_crop(CropActivity.CameFrom.CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_CAMERA);
            }
        });
    }

    private void open_crop(CropActivity.CameFrom came_from){
        CropActivity.cameFrom = came_from;
        startActivity(new Intent(this, CropActivity.class));
    }
}
