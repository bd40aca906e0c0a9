/*
 * A static holder for settings stored in the "mysettings" SharedPreferences. initSettings must run
 * first. It loads the save folder path, the swipe-message flag and the averaged filter time into
 * static fields, creates the folder, and builds temp file paths under it. The write_* helpers
 * persist one value each.
 */
package com.alreno.neuralart.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.alreno.neuralart.R;
import com.alreno.neuralart.Utils.StorageUtils;

import java.io.File;

public class SettingsManager {
    public static SharedPreferences mSettings;


    public static String full_path = null;
    public static final String APP_PREFERENCES_CORNER_FOLDER = "corner folder";


    public static final String PREFERENCES_SWIPE_MESSAGE = "swipe message";
    public static boolean is_showed_swipe_message;


    public static float average_filter_time;
    public final static String PREFERENCES_FILTER_TIME_AVERAGE = "filter time";
    public static boolean is_have_filter_time = false;
    public static final String PREFERENCES_HAVE_FILTER_TIME = "have averaged filter time";


    public final static String APP_PREFERENCES_NAME = "mysettings";

    public static void initSettings(Activity context){
        // Preferences are fetched once, but every call re-reads all values and rebuilds the paths.
        if(mSettings == null)
            mSettings = context.getSharedPreferences(APP_PREFERENCES_NAME, Context.MODE_PRIVATE);

        // The default is an app-named folder in the public Pictures directory, ending in a slash
        // because the temp paths are appended directly.
        String default_corner_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/";
        full_path = mSettings.getString(APP_PREFERENCES_CORNER_FOLDER, default_corner_path);

        is_showed_swipe_message = mSettings.getBoolean(PREFERENCES_SWIPE_MESSAGE, false);

        // Falls back to 15000 when nothing is stored, and is_have_filter_time records whether a
        // real average exists.
        average_filter_time = mSettings.getFloat(PREFERENCES_FILTER_TIME_AVERAGE, 15000);
        is_have_filter_time = mSettings.getBoolean(PREFERENCES_HAVE_FILTER_TIME, false);

        File corner_folder = new File(full_path);
        // mkdir creates only the last folder level, not missing parents.
        if(!corner_folder.exists()) corner_folder.mkdir();

        init_temp_paths();
    }

    public static final String tempDir = "Temp/";
    public static final String temp_filename_jpg = "New_Image.jpg";
    public static final String temp_filename_png = "New_Image.png";
    private static final String temp_filename_camera_photo = "Temp_Camera_Photo.jpg";
    public static String temp_path_jpg, temp_path_png, temp_path_for_camera_photo;
    private static void init_temp_paths(){
        // A stored path is used exactly as saved, so it needs a trailing separator for these files
        // to land inside it.
        final String tmp_dir_path = full_path + tempDir;
        StorageUtils.make_folder(tmp_dir_path);
        temp_path_jpg = tmp_dir_path + temp_filename_jpg;
        temp_path_png = tmp_dir_path + temp_filename_png;
        temp_path_for_camera_photo = full_path + tempDir + temp_filename_camera_photo;
    }

    /**
     * apply writes in the background, and the matching static fields such as
     * is_showed_swipe_message are not updated here.
     */
    public static void write_int(int new_int, String pref){
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(pref, new_int);
        editor.apply();
    }
    public static void write_float(float new_float, String pref){
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putFloat(pref, new_float);
        editor.apply();
    }
    public static void write_boolean(boolean new_value, String pref){
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(pref, new_value);
        editor.apply();
    }

    /**
     * Saves the path, then rebuilds the temp paths and creates the folder, in the same order of
     * steps as initSettings.
     */
    private void set_new_corner_folder(String new_path){
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_CORNER_FOLDER, new_path);
        editor.apply();

        full_path = new_path;
        init_temp_paths();

        File corner_folder = new File(full_path);
        if(!corner_folder.exists()) corner_folder.mkdir();
    }
}
