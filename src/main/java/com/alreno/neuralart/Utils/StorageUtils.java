/*
 * Gathers static file helpers for pictures. It can create a folder, decode a bitmap from app
 * assets or a file, and pick a name that no file in a folder already uses. It can also write a
 * bitmap as JPEG or PNG, either on the calling thread or on the shared AsyncTask pool. Failures
 * are logged rather than thrown, so callers learn about them only from a null bitmap or the log.
 */
package com.alreno.neuralart.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageUtils {

    public static void make_folder(String path)
    {
        File f = new File(path);
        // mkdir creates only the last path component, so the parent folder must already exist; a
        // failed mkdir is ignored.
        if (!f.exists()) f.mkdir();
    }

    /**
     * Returns null if the asset cannot be opened or its bytes cannot be decoded as an image.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();

        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            Log.e("TEST", "Error opening bitmap!", e);
        }

        return bitmap;
    }

    /**
     * Tries filename + spec_char + 1..200 + type in order; for example "img", "_", ".jpg" gives
     * "img_1.jpg", then "img_2.jpg", and so on. If all 200 are taken it returns filename + type
     * without checking it.
     */
    public static String get_uniqueness_filename(String filename, String spec_char, String type, String path){
        for (int i=0; i<200; i++) {
            String str_temp = filename + spec_char+String.valueOf(i + 1) + type;
            if (checkNameAcceptance(str_temp, path)) {
                return str_temp;
            }
        }
        return filename+type;
    }

    /**
     * Returns at once; the JPEG is written later on the pool thread, and the caller gets no signal
     * when writing ends.
     */
    public static void asyncWriteImageBufToStorage(final Bitmap bmp, final String path){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                try(FileOutputStream os = new FileOutputStream(path)){
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.flush();
                }
                catch (FileNotFoundException e)
                {
                    Log.e("StorageUtils", "Error of writing image data to folder: " + path);
                    e.printStackTrace();
                }
                catch (IOException e) {
                    Log.e("StorageUtils", "Error of writing image data to folder: " + path);
                    e.printStackTrace(); }
                Log.e("TEST", "writeImageBufToStorage END");
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void writeImageBufToStorage(Bitmap bmp, File target_file){
        writeImageBufToStorage(bmp,target_file,false);
    }

    public static void writeImageBufToStorage(Bitmap bmp, String path_to_file){
        writeImageBufToStorage(bmp,path_to_file,false);
    }

    /**
     * inMutable makes the decoded bitmap editable and inSampleSize 1 keeps full resolution. The
     * result is null when the file is missing or cannot be decoded.
     */
    public static Bitmap restoreImageFromFolder( String path_to_file ){
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inMutable = true;
        opts.inSampleSize = 1;
        return BitmapFactory.decodeFile(path_to_file, opts);
    }

    /**
     * Quality 100 applies to JPEG; PNG is lossless and ignores it. The stream is flushed before
     * try-with-resources closes it.
     */
    public static void writeImageBufToStorage(Bitmap bmp, File target_file, boolean is_png){
        try(FileOutputStream os = new FileOutputStream(target_file)){
            bmp.compress(is_png?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
        }
        catch (FileNotFoundException e)
        {
            Log.e("StorageUtils", "Error of writing image data to folder: " + target_file.getAbsolutePath());
            e.printStackTrace();
        }
        catch (IOException e) {
            Log.e("StorageUtils", "Error of writing image data to folder: " + target_file.getAbsolutePath());
            e.printStackTrace(); }
        Log.e("TEST", "writeImageBufToStorage END");
    }

    /**
     * Same as the File variant, with the target given as a path string.
     */
    public static void writeImageBufToStorage(Bitmap bmp, String path, boolean is_png){
        try(FileOutputStream os = new FileOutputStream(path)){
            bmp.compress(is_png?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
        }
        catch (FileNotFoundException e)
        {
            Log.e("StorageUtils", "Error of writing image data to folder: " + path);
            e.printStackTrace();
        }
        catch (IOException e) {
            Log.e("StorageUtils", "Error of writing image data to folder: " + path);
            e.printStackTrace(); }
        Log.e("TEST", "writeImageBufToStorage END");
    }

    /**
     * Compares case-insensitively against regular files only, so "IMG_1.JPG" blocks "img_1.jpg"
     * but a subfolder of that name does not.
     */
    public static boolean checkNameAcceptance(String filename, String path_to_dst_folder){
        boolean flag=true;
        File dir = new File( path_to_dst_folder );
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.isDirectory();
            }
        };
        Log.e("TEST", String.valueOf(dir.isDirectory()));
        // listFiles returns null when the folder is missing or is not a directory, and then the
        // name counts as free.
        File[] allDocuments = dir.listFiles(fileFilter );
        if (allDocuments!=null&&allDocuments.length>0) {
            for (int i=0; i<allDocuments.length; i++)
                if ( allDocuments[i].getName().toLowerCase().contentEquals(filename.toLowerCase()) )
                    flag=false;
        }
        return flag;
    }
}
