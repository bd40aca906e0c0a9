package com.alreno.neuralart.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * The file-system path of a picked picture: a file: Uri gives its path, a content: Uri the
     * MediaStore data column its provider returns. Anything else gives null.
     */
    public static String getPath(Context context, Uri uri){
        if("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if(!"content".equalsIgnoreCase(uri.getScheme())) return null;

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if(cursor == null) return null;
        try {
            if(cursor.moveToFirst()) return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
        return null;
    }
}
