/*
 * Builds platform alert dialogs from literal strings or string resource ids and shows them at
 * once. The two simplest variants give a title, a message and a single Cancel button that only
 * closes the dialog. The two-button variants attach the caller's listeners and return the dialog
 * already on screen, so the caller can dismiss it later. The item variant puts the message in its
 * own text view and offers three resource-named choices to one listener.
 */
package com.alreno.neuralart.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

public class AlrenoAlertDialog {

    public static void showNewDialog(Activity activity,  String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            // The empty handler adds no behaviour, because the platform closes the dialog after
            // any button click.
            public void onClick(DialogInterface dialog, int id) { }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }
    public static void showNewDialog(Activity activity,  int title_id, int message_id){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title_id);
        builder.setMessage(message_id);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * The dialog is already showing when it is returned. Both listeners go to the builder
     * unchanged, and the negative button is added before the positive one.
     */
    public static AlertDialog showNewDialog(Activity activity,  String title, String message, String positive_string, String negative_string, DialogInterface.OnClickListener positive_listener,DialogInterface.OnClickListener negative_listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(negative_string,negative_listener);
        builder.setPositiveButton(positive_string,positive_listener);
        AlertDialog new_ad = builder.create();
        new_ad.show();
        return new_ad;
    }

    /**
     * Same as the string variant, except that each argument is a string resource id resolved by
     * the builder.
     */
    public static AlertDialog showNewDialog(Activity activity, int id_title, int id_message, int id_positive_string, int id_negative_string, DialogInterface.OnClickListener positive_listener,DialogInterface.OnClickListener negative_listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(id_title);
        builder.setMessage(id_message);
        builder.setNegativeButton(id_negative_string,negative_listener);
        builder.setPositiveButton(id_positive_string,positive_listener);
        AlertDialog new_ad = builder.create();
        new_ad.show();
        return new_ad;
    }

    /**
     * The returned dialog is already showing. Each choice is passed to item_listener as its index,
     * not as a button type.
     */
    public static AlertDialog showNewDialog(Activity activity, int id_title, int id_message, int id_positive_string, int id_negative_string, int id_item_string, DialogInterface.OnClickListener item_listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(id_title);
        // The platform dialog shows either a message or items, so the message goes in its own view.
        TextView message_tv = new TextView(activity);
        message_tv.setText(id_message);
        builder.setView(message_tv);
        // The array order fixes the indices item_listener receives: 0 for the positive string, 1
        // for the negative string, 2 for the item string.
        CharSequence[] buttons = {activity.getResources().getString(id_positive_string),activity.getResources().getString(id_negative_string),activity.getResources().getString(id_item_string)};
        builder.setItems(buttons,item_listener);
        AlertDialog new_ad = builder.create();
        new_ad.show();
        return new_ad;
    }

}
