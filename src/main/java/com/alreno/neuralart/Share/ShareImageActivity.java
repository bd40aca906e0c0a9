/*
 * Shows a filtered image in a FilterView with a horizontal row of style thumbnails, applies the
 * tapped style through a FilterManager, and saves or shares the rendered picture as a JPEG.
 * onCreate builds the thumbnail row, hands a mutable copy of FilterView.filteredImage to
 * filterManager and then wires the listeners. When filtering finishes, the result replaces
 * FilterView.filteredImage and the view is redrawn. Saving and sharing both go through
 * start_write_to_folder, and the static TasksUtils.is_in_process flag gates the buttons and keys.
 * A mix mode switches thumbnails into tuning and later applies a blended filter, and it is tracked
 * in the static FilterManager.mix_mode.
 */
package com.alreno.neuralart.Share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alreno.neuralart.CustomViews.CustomHorizontalScrollView;
import com.alreno.neuralart.CustomViews.CustomImageView;
import com.alreno.neuralart.CustomViews.CustomScrollController;
import com.alreno.neuralart.FilterManager;
import com.alreno.neuralart.R;
import com.alreno.neuralart.Settings.SettingsManager;
import com.alreno.neuralart.Utils.AlrenoAlertDialog;
import com.alreno.neuralart.Utils.AlrenoToast;
import com.alreno.neuralart.Utils.StorageUtils;
import com.alreno.neuralart.Utils.TasksUtils;

import java.io.File;

public class ShareImageActivity extends Activity {

    /**
     * Set up in onCreate with the bitmap copy and this_view; every style tap and the mix button go
     * through this instance.
     */
    private FilterManager filterManager=new FilterManager();

    private FilterView this_view;

    private FloatingActionButton save_btn, share_btn, mix_mode_btn;

    private CustomHorizontalScrollView styles_scroller;

    private CustomScrollController scroll_controller = new CustomScrollController();

    /**
     * Indexed by display position: the same index is passed to apply_filter and compared with
     * FilterManager.filter_id. Filled by set_up_scroll_layout.
     */
    private CustomImageView[] scroll_items=new CustomImageView[FilterManager.NUM_STYLES];

    /**
     * A one-shot callback: shareBtnImpl sets it, and the completion step of a temp-folder write
     * runs it once and then clears it.
     */
    private OnFinishImageWrite onFinishImageWriteListener = null;

    /**
     * ANIMATION:
     */
    private static Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
    static{
        // One static instance is shared by every thumbnail overlay, and setFillAfter(true) leaves
        // a faded overlay at alpha 0 after the fade ends, which is why the click handler clears it
        // by hand.
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(50);
        fadeOut.setDuration(500);
        fadeOut.setFillAfter(true);
    }

    /**
     * No fill-after, so when the fade-in ends the overlay simply stays VISIBLE, as set before the
     * animation started.
     */
    private static Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    static{
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setStartOffset(50);
        fadeIn.setDuration(500);
    }

    private View.OnClickListener scroll_item_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A linear search finds the position of the tapped thumbnail, and the break stops
            // after the first match.
            for(int i=0; i<FilterManager.NUM_STYLES; i++)
                if(view.equals(scroll_items[i])) {
                    //___________animation_______________
                    // fadeOut is shared: an overlay that it faded earlier is hidden and let go of it,
                    // so restarting it below does not replay the fade there.
                    for(CustomImageView item: scroll_items) {
                        // Child 2 of each item's RelativeLayout is used as the selection overlay,
                        // so the item layout must keep that child order.
                        View faded = ((RelativeLayout) item.getParent()).getChildAt(2);
                        if(faded.getAnimation() == fadeOut) { faded.clearAnimation(); faded.setVisibility(View.INVISIBLE); }
                    }
                    // FilterManager.filter_id is read before apply_filter(i) is called and is used
                    // here as the previously chosen item.
                    View old_view = ((RelativeLayout) scroll_items[FilterManager.filter_id].getParent()).getChildAt(2);
                    boolean was_visible = old_view.getVisibility()==View.VISIBLE;
                    float old_view_alpha = old_view.getAlpha();
                    // Only a fully visible overlay is faded. Tapping the item that is already
                    // chosen starts fadeOut and then fadeIn on the same view, and the second call
                    // replaces the first, so the overlay stays shown.
                    if(was_visible && old_view_alpha == 1)
                            old_view.startAnimation(fadeOut);
                    //________________________________

                    //___________animation_______________
                    RelativeLayout parent_rl = ((RelativeLayout) scroll_items[i].getParent());
                    View next_view = parent_rl.getChildAt(2);
                    next_view.setVisibility(View.VISIBLE);
                    next_view.startAnimation(fadeIn);
                    //________________________________

                    filterManager.apply_filter(i);

                    // Scrolls the row so the chosen item's container comes into place.
                    scroll_controller.sctoll_to(parent_rl);
                    break;
                }
        }
    };

    /**
     * Created only when FilterManager.is_stop_call is set. It is dismissed by the filtering
     * callback, by the back key, or in onDestroy.
     */
    ProgressDialog pdPreviousFilter;

    /**
     * android lifecycle ->
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));

        setContentView(R.layout.share_activity_layout);

        mix_mode_btn=(FloatingActionButton)findViewById(R.id.mix_styles_btn);
        save_btn=(FloatingActionButton)findViewById(R.id.save_btn);
        share_btn=(FloatingActionButton)findViewById(R.id.share_btn);

        //____________custom view setup______________
        this_view = (FilterView) findViewById(R.id.filter_view);
        // The blend parameters are set before filterManager.init receives this view.
        this_view.set_def_blend_pars();

        // The mix button starts hidden, and this class never sets it visible again, though its
        // click listener is still wired.
        mix_mode_btn.setVisibility(View.INVISIBLE);
        //______________________________________

        styles_scroller = (CustomHorizontalScrollView) findViewById(R.id.styles_scoller_hsv);
        set_up_scroll_layout((LinearLayout) styles_scroller.findViewById(R.id.scroll_layout));

        // mix_mode is static, so it is reset here; otherwise a value left over from an earlier
        // activity would carry into this one.
        FilterManager.mix_mode = false;
        /**_____scrolls_positions_________*/
        final LinearLayout global_scrolls_layout = (LinearLayout) findViewById(R.id.bottom_ll);
        // scroll_controller.init needs measured views, so it waits for the first layout pass. The
        // listener removes itself so init runs only once.
        global_scrolls_layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Log.e("TEST", "onGlobalLayout (ShareImageActivity)");
                        global_scrolls_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        //после того как изображение на экране измерено нужно инициализировать все скроллы

                        scroll_controller.init(styles_scroller, scroll_items);
                    }
                }
        );
        // The static busy flag is cleared so that a stale value does not block the buttons of this
        // new screen.
        TasksUtils.is_in_process = false;
        // A mutable ARGB_8888 copy gives filterManager its own bitmap, separate from the static
        // FilterView.filteredImage that the finish callback later replaces.
        filterManager.init(this, FilterView.filteredImage.copy(Bitmap.Config.ARGB_8888, true),
                this_view);
        // Listeners are attached only after filterManager.init, because the finish listener is
        // registered on that manager.
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The spinner is dismissed before destruction so its window does not outlive the activity.
        if(pdPreviousFilter!=null && pdPreviousFilter.isShowing()) pdPreviousFilter.dismiss();
        super.onDestroy();
    }

    //_______________utils:___________________________
    String path_to_saved_file;

    /**
     * Broadcasts a media-scanner request for the saved file so gallery apps can list it.
     */
    private void galleryAddPic(String full_path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(full_path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }
    //_________________________________________________

    /**___________________SET_______LISTENERS_________________ */
    private void setListeners() {
        // Shows a blocking spinner while an earlier filtering run is stopped. It cannot be
        // cancelled, but releasing the back key closes both the dialog and the activity.
        if(FilterManager.is_stop_call){
            pdPreviousFilter = new ProgressDialog(this_view.getContext());
            pdPreviousFilter.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdPreviousFilter.setCancelable(false);
            pdPreviousFilter.setMessage(getString(R.string.wait_prev_filter));
            pdPreviousFilter.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    boolean flag = false;
                    // Acting only on an ACTION_UP that was not cancelled makes one back press
                    // trigger exactly once.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP) && !keyEvent.isCanceled()) {
                        pdPreviousFilter.dismiss();
                        finish();
                        flag = true;
                    }
                    return flag;
                }
            });
            pdPreviousFilter.show();
        }
        filterManager.setOnFinishFilteringListener(new FilterManager.OnFinishFiltering() {
            @Override
            public void onFinish(Bitmap filtered_bmp) {
                if(pdPreviousFilter!=null)
                    if(pdPreviousFilter.isShowing()){
                        pdPreviousFilter.dismiss();
                    }
                // The static image is swapped and then invalidated, so the FilterView redraws with
                // the new bitmap.
                FilterView.filteredImage = filtered_bmp;
                this_view.invalidate();
            }
        });
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while a save or share task is running.
                if (!TasksUtils.is_in_process) shareBtnImpl();
            }
        });

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TasksUtils.is_in_process) start_write_to_folder(false);
            }
        });
        mix_mode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TasksUtils.is_in_process) {
                    // A toggle: the first tap enters mix mode. The next tap leaves it, clearing
                    // the tune listener first, and then applies the blended filter built from the
                    // thumbnails.
                    if (!FilterManager.mix_mode) set_mix_styles_mode();
                    else {
                        set_ordinary_mode();
                        filterManager.apply_mix_filter(scroll_items);
                    }
                }
            }
        });
    }

    //______________________________________SHARE:___________________________________________
    private void shareBtnImpl() {
        // The listener is stored before the write starts so that the completion step finds it.
        setOnFinishImageWriteListener(new OnFinishImageWrite() {
            @Override
            public void onFinish() {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sharing always writes to and sends the same temp path, so each share overwrites
                // the previous temp file.
                File media_file = new File(SettingsManager.temp_path_jpg);//private helper file to share with
                if(media_file==null) AlrenoToast.showNewToast(ShareImageActivity.this, R.string.error, Toast.LENGTH_SHORT);
                else {
                    if(!media_file.exists()) AlrenoToast.showNewToast(ShareImageActivity.this, R.string.error, Toast.LENGTH_SHORT);
                    else {
                        Uri uri_media_file = Uri.fromFile(media_file);
                        // The temp file name travels as EXTRA_TEXT, and the image itself goes as
                        // EXTRA_STREAM.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, SettingsManager.temp_filename_jpg);
                        sendIntent.setType("image/jpeg");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri_media_file);
                        startActivity(sendIntent);
                    }
                }
            }
        });
        start_write_to_folder(true);//in temp dir
    }
    private void setOnFinishImageWriteListener(OnFinishImageWrite listener) {
        this.onFinishImageWriteListener = listener;
    }
    private interface OnFinishImageWrite{
        void onFinish();
    }

    //________________WRITE_TO_FOLDER_METHODS!!____________
    private void start_write_to_folder(final boolean to_temp_folder){
        // The first Runnable writes the bitmap and the second reacts to the result. The
        // path_to_saved_file field carries the gallery path from the first to the second.
        TasksUtils.start_new_simply_task(this_view, new Runnable() {
            @Override
            public void run() {
                if (to_temp_folder){
                    StorageUtils.writeImageBufToStorage(
                            this_view.generate_out_bitmap(),
                            SettingsManager.temp_path_jpg);
                }else{
                    // Asks for a unique name built from the prefix "image", the separator "_" and
                    // the ".jpg" suffix within full_path. full_path is joined directly to that
                    // name, so it must end with a separator.
                    String image_file_name = StorageUtils.get_uniqueness_filename("image", "_", ".jpg", SettingsManager.full_path);
                    path_to_saved_file = SettingsManager.full_path + image_file_name;
                    StorageUtils.writeImageBufToStorage(
                            this_view.generate_out_bitmap(),
                            path_to_saved_file);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // In the temp branch the share callback runs once and is nulled, so a later temp
                // write sends nothing unless a listener is set again.
                if (to_temp_folder) {
                    if(onFinishImageWriteListener!=null) {
                        onFinishImageWriteListener.onFinish();
                        onFinishImageWriteListener = null;
                    }
                } else{
                    galleryAddPic(path_to_saved_file);
                    AlrenoToast.showNewToast(ShareImageActivity.this, getResources().getString(R.string.saved_to) + path_to_saved_file, Toast.LENGTH_LONG);
                }
            }
        });
    }

    //____________________________MODES_SWITCHERS_METHODS:____________________________
    private void reset_states_coefficients() {
    }

    private void set_ordinary_mode() {
        // Removing the static listener stops thumbnails from reporting tuning start and end.
        CustomImageView.setOnParameterChangeListener(null);
        FilterManager.mix_mode=false;
        save_btn.setAlpha(1.0f);
        share_btn.setAlpha(1.0f);
        mix_mode_btn.setImageResource(R.drawable.ic_photo_filter);
        styles_scroller.invalidate();
    }
    private void set_mix_styles_mode() {
        // While a thumbnail is being tuned, scrolling is turned off so the drag does not move the
        // row, and it is turned back on when tuning ends.
        CustomImageView.setOnParameterChangeListener(new CustomImageView.OnParsChange() {
            @Override
            public void onStart() {
                scroll_controller.disable_scrolling();
                AlrenoToast.showNewToast(ShareImageActivity.this, "Start tune", Toast.LENGTH_SHORT);
            }

            @Override
            public void onEnd() {
                scroll_controller.enable_scrolling();
                AlrenoToast.showNewToast(ShareImageActivity.this, "End tune", Toast.LENGTH_SHORT);
            }
        });
        // Save and share are only dimmed; their listeners still act when no task is running.
        save_btn.setAlpha(0.5f);
        share_btn.setAlpha(0.5f);
        FilterManager.mix_mode=true;
        mix_mode_btn.setImageResource(R.drawable.ic_done);
        // Gives the thumbnails their starting weights before any tuning.
        filterManager.init_items_wieght(scroll_items);
        styles_scroller.invalidate();
    }
    //___________________________________________________________________________________

    /**_______________SET_UP_HORIZONTAL_LAYOUT______________________*/
    private void set_up_scroll_layout(LinearLayout scroll_layout) {
        // The row is trimmed or padded first, so it holds NUM_STYLES children before getChildAt(i)
        // runs.
        make_scroll_dimensions(scroll_layout);
        for (int i = 0; i < FilterManager.NUM_STYLES; i++) {
            // Maps display position to asset number, so position i loads thumbnails/style<id>.jpg
            // for its mapped id.
            int original_id = FilterManager.syles_id_map[i];
            Bitmap bm = StorageUtils.getBitmapFromAsset(this, "thumbnails/style" + original_id + ".jpg");
            RelativeLayout item_rl = (RelativeLayout) scroll_layout.getChildAt(i);
            scroll_items[i] = (CustomImageView)item_rl.getChildAt(0);
            scroll_items[i].setImageBitmap(bm);
            // Names are indexed by display position, unlike the thumbnail assets, which use the
            // mapped id.
            scroll_items[i].set_style_name((TextView)(item_rl.findViewById(R.id.style_name_tv)), FilterManager.styles_names[i]);
            scroll_items[i].setOnClickListener(scroll_item_click_listener);
        }
    }
    private void make_scroll_dimensions(LinearLayout item_layout) {
        // Removes children beyond NUM_STYLES or inflates the missing ones, reusing the first
        // child's layout params, so the row needs at least one child. With 3 children and
        // NUM_STYLES of 8, diff is 5 and five items are inflated.
        if(item_layout.getChildCount() > FilterManager.NUM_STYLES){
            item_layout.removeViewsInLayout(FilterManager.NUM_STYLES, item_layout.getChildCount() - FilterManager.NUM_STYLES);
        }else {
            LinearLayout.LayoutParams item_lp = (LinearLayout.LayoutParams) ((RelativeLayout) item_layout.getChildAt(0)).getLayoutParams();
            LayoutInflater layoutInflater = getLayoutInflater();
            for (int i = 0, diff = FilterManager.NUM_STYLES - item_layout.getChildCount(); i < diff; i++) {
                View scroll_item = layoutInflater.inflate(R.layout.style_scroll_item, null);
                item_layout.addView(scroll_item, item_lp);
            }
        }
    }
    //___________________________________________________________________________________

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed while a task runs. In mix mode a key opens a confirm dialog and is
        // consumed, and "yes" returns to ordinary mode without applying the mix. Otherwise the
        // default handling runs.
        boolean res = true;
        if( TasksUtils.is_in_process)
            res = true;
        else {
            if(FilterManager.mix_mode)
                AlrenoAlertDialog.showNewDialog(this,
                        "Close mix mode",
                        "Do you want to close styles mix mode ?",
                        "yes", "no",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                set_ordinary_mode();
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {//if "no" -> we do nothing

                            }
                        }
                );
            else    res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
}
