/*
 * Lets the user pick a photo from the camera or a gallery, shows it in CropView, and turns the
 * chosen square region into the image handed to ShareImageActivity. onCreate reads the static
 * cameFrom to launch one of the two picker intents, and onActivityResult routes the result into
 * loadImageFromPath. That method decodes the image, downsizes it, saves a temp copy and puts the
 * bitmap in the view. Rotate and apply replace the view's bitmap in place, and the temp copy lets
 * the uncropped image come back when the share screen returns without RESULT_OK.
 */
package com.alreno.neuralart.Crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alreno.neuralart.R;
import com.alreno.neuralart.Settings.SettingsManager;
import com.alreno.neuralart.Share.FilterView;
import com.alreno.neuralart.Share.ShareImageActivity;
import com.alreno.neuralart.Utils.FileUtils;
import com.alreno.neuralart.Utils.AlrenoToast;
import com.alreno.neuralart.Utils.StorageUtils;
import com.alreno.neuralart.Utils.TasksUtils;

import java.io.File;

public class CropActivity extends Activity {

    public enum CameFrom{
        CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_CAMERA,
        CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_GALLERY
    }

    /**
     * Must be set by the caller before this activity starts; onCreate reads it to choose gallery
     * or camera, and when it is null neither picker is launched.
     */
    public static CameFrom cameFrom;

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only if it
     * still refers to this instance.
     */
    public static Activity This;

    CropView this_view = null;

    /**
     * Request codes matched in onActivityResult; RESTORE_IMAGE is the request used for the share
     * screen.
     */
    int TAKE_PICTURE = 1;
    int IMPORT_FROM_GALLERY = 2;
    public static final int RESTORE_IMAGE = 3;

    /**
     * Shared by every file decode in loadImageFromPath: full resolution (inSampleSize 1) with
     * 32-bit ARGB pixels, so size is reduced afterwards by scaling instead.
     */
    public static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inSampleSize = 1;
    }

    /**
     * Copy of the loaded, downsized image, written on every fresh load and read back on restore.
     */
    private static final String temp_filename = "crop_temp_photo.jpg";
    private String storage_path;
    String selectedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorAccent));
        setContentView(R.layout.crop_activity_layout);

        This = this;

        this_view = (CropView)findViewById(R.id.crop_view);
        findViewById(R.id.apply_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button is ignored while TasksUtils reports a task in process, so a rotate
                // or crop is not started on top of another task.
                if(!TasksUtils.is_in_process) apply();
            }
        });
        findViewById(R.id.rotate_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TasksUtils.is_in_process) rotate(false);
            }
        });
        findViewById(R.id.rotate_right_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TasksUtils.is_in_process) rotate(true);
            }
        });

        if(cameFrom== CameFrom.CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_GALLERY) start_image_import();
        if(cameFrom== CameFrom.CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_CAMERA) start_ordinary_camera();
    }

    @Override
    protected void onPause() {super.onPause();}

    @Override
    protected void onResume() {
        super.onResume();
        if(this_view!=null) this_view.invalidate();
    }


    @Override
    protected void onDestroy() {
        if(This == this) This = null;
        super.onDestroy();
    }

    private void rotate(final boolean to_right){
        TasksUtils.start_new_simply_task(this_view, new Runnable() {
            @Override
            public void run() {
                Matrix m = new Matrix();
                // A positive angle turns clockwise; a 90 degree turn swaps width and height, e.g.
                // 1000x1500 becomes 1500x1000.
                m.setRotate(to_right?90:-90);
                this_view.bmp = Bitmap.createBitmap(this_view.bmp, 0, 0, this_view.bmp.getWidth(), this_view.bmp.getHeight(), m, false);
            }
        }, null);
    }

    private void apply(){
        TasksUtils.start_new_simply_task(this_view, new Runnable() {
            @Override
            public void run() {
                // sub_rect uses inclusive right/bottom edges (right = width-1 for a full-width
                // crop), so width() is one less than the pixel count and the crop below adds 1
                // back.
                int x = this_view.sub_rect.left;
                int y = this_view.sub_rect.top;
                int w = this_view.sub_rect.width();
                int h = this_view.sub_rect.height();
                // Clamps so x+w+1 never passes the bitmap edge, then forces a square by shrinking
                // the longer side. Example: a 1000x1500 bitmap with sub_rect (0,250,999,1249)
                // gives w=h=999 and a 1000x1000 crop.
                if(x+w >= this_view.bmp.getWidth()) w = this_view.bmp.getWidth()-x-1;
                if(y+h >= this_view.bmp.getHeight()) h = this_view.bmp.getHeight()-y-1;
                if(x<0) x=0;
                if(y<0) y=0;
                if(w!=h)    if(w<h) h=w;    else w=h;
                this_view.bmp = Bitmap.createBitmap(this_view.bmp, x, y, w+1, h+1);

                final float max_image_side_size = 1024;
                // Scales so the width becomes 1024, up or down, and the square crop keeps its
                // height equal; the 1000x1000 crop above gets coeff 1.024 and becomes 1024x1024.
                float scale_coeff = max_image_side_size / this_view.bmp.getWidth();
                if(scale_coeff != 1) this_view.bmp = Bitmap.createScaledBitmap(this_view.bmp, (int)(this_view.bmp.getWidth() * scale_coeff), (int)(this_view.bmp.getHeight() * scale_coeff), false);
                // Hands a mutable ARGB copy to FilterView; the second Runnable opens
                // ShareImageActivity with RESTORE_IMAGE, so its return is handled in
                // onActivityResult.
                FilterView.filteredImage = this_view.bmp.copy(Bitmap.Config.ARGB_8888, true);

            }
        }, new Runnable() {
            @Override
            public void run() {
                startActivityForResult(new Intent(CropActivity.this, ShareImageActivity.class), RESTORE_IMAGE);
            }
        });
    }

    private void start_image_import() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // If no app can handle the chooser, an error toast is shown and the activity stays open
        // with no image.
        intent = Intent.createChooser(intent, "Select Pictures");
        if(intent.resolveActivity(getPackageManager()) != null) startActivityForResult(intent, IMPORT_FROM_GALLERY);
        else AlrenoToast.showNewToast(this, R.string.error, Toast.LENGTH_SHORT);
    }

    private void start_ordinary_camera(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is asked to write the photo to this file, which importImageFromCamera
        // later decodes.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SettingsManager.temp_path_for_camera_photo)));
        if(takePictureIntent.resolveActivity(getPackageManager()) != null) startActivityForResult(takePictureIntent, TAKE_PICTURE);
        else AlrenoToast.showNewToast(this, R.string.error, Toast.LENGTH_SHORT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("TEST", "onActivityResult (CropActivity)");

        // Successful picks load the new image, while a cancelled pick finishes the activity since
        // there is nothing to crop. Returning from the share screen without RESULT_OK reloads the
        // saved uncropped copy, because apply had overwritten the view's bitmap with the crop.
        // RESTORE_IMAGE with RESULT_OK matches no branch.
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == IMPORT_FROM_GALLERY) importNewImage(data);
            else if (requestCode == TAKE_PICTURE) importImageFromCamera();
        }
        else if(requestCode == IMPORT_FROM_GALLERY||requestCode == TAKE_PICTURE) finish();
        else if(requestCode == RESTORE_IMAGE) loadImageFromPath(true);

        super.onActivityResult(requestCode, resultCode, data);
    }


    private void importImageFromCamera(){
        selectedImagePath = SettingsManager.temp_path_for_camera_photo;
        loadImageFromPath(false);
    }
    private void importNewImage(Intent data){
        Uri selectedImageUri = data.getData();
        // FileUtils.getPath turns the content Uri into a file path that BitmapFactory.decodeFile
        // can read.
        selectedImagePath = FileUtils.getPath(CropActivity.this, selectedImageUri);
        loadImageFromPath(false);
    }

    private void loadImageFromPath(final boolean is_restore){
        TasksUtils.start_new_simply_task(this_view, new Runnable() {
            @Override
            public void run() {
                // Restore reads back the temp file, which only a fresh load writes, so it yields
                // the image as it was before any rotation or crop.
                if(is_restore){ this_view.bmp = StorageUtils.restoreImageFromFolder(SettingsManager.full_path + SettingsManager.tempDir + temp_filename); }
                else{
                    this_view.bmp = BitmapFactory.decodeFile(selectedImagePath, CropActivity.decodeOptions);

                    // Downscales so the shorter side is at most 1024, keeping the aspect ratio.
                    // Example: 3000x4000 gives factor 1024/3000 ≈ 0.341 and a 1024x1365 result,
                    // while 800x1200 is left as is.
                    final float max_image_size = 1024;
                    int min_side_dim = Math.min(this_view.bmp.getWidth(),this_view.bmp.getHeight());
                    if(min_side_dim>max_image_size){
                            float scale_factor = max_image_size / min_side_dim;
                            this_view.bmp = Bitmap.createScaledBitmap(this_view.bmp,(int)(this_view.bmp.getWidth()*scale_factor),(int)(this_view.bmp.getHeight()*scale_factor),false);
                    }

                    StorageUtils.writeImageBufToStorage(this_view.bmp, SettingsManager.full_path + SettingsManager.tempDir + temp_filename);
                }
            }
        }, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, including Back, while a task is running, so the activity cannot be
        // left mid-update.
        if(TasksUtils.is_in_process)    return true;
        return super.onKeyDown(keyCode, event);
    }
}
