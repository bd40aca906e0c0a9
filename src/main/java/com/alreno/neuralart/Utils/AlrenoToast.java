/*
 * Keeps one static reference to the last toast it showed, so each new toast cancels the one before
 * instead of waiting in the queue behind it.
 */
package com.alreno.neuralart.Utils;

import android.content.Context;
import android.widget.Toast;

public class AlrenoToast extends Toast {
    /**
     * Holds only the most recent toast and is shared by every caller in the process.
     */
    private static Toast currentToast = null;
    public AlrenoToast(Context context) {
        super(context);
    }



    public static void showNewToast(Context context, CharSequence string, int timelength){
        hideCurrentToast();
        currentToast =  Toast.makeText(context, string, timelength);
        currentToast.show();
    }
    public static void showNewToast(Context context, int string_id, int timelength){
        hideCurrentToast();
        currentToast =  Toast.makeText(context, string_id, timelength);
        currentToast.show();
    }

    /**
     * The reference is kept after cancelling, so a second call simply cancels the same toast
     * again.
     */
    public static void hideCurrentToast(){
        if (currentToast!=null)
            currentToast.cancel();
    }



}
