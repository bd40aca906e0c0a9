/*
 * Runs a TensorFlow style-transfer model over a bitmap on a background progress task and hands the
 * result to a registered listener. Callers call init once to load the model and store the source
 * bitmap. Then apply_filter picks one style, or apply_mix_filter blends several, and both fill the
 * 26-entry style weight vector before start_filtering launches the work. stylizeImage unpacks the
 * pixels into floats, feeds them and the weights to the model, and repacks the output into the
 * bitmap. Between stages it polls the shared volatile stop flag, so a cancel from the dialog can
 * end the run early. The duration of the first uninterrupted run is saved as the estimate for
 * later progress tasks.
 */
package com.alreno.neuralart;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;

import com.alreno.neuralart.CustomViews.CustomImageView;
import com.alreno.neuralart.Settings.SettingsManager;
import com.alreno.neuralart.Utils.AlrenoAlertDialog;
import com.alreno.neuralart.Utils.TasksUtils;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class FilterManager {

    public static boolean mix_mode;

    /**
     * Index into syles_id_map of the last single style applied; it is static, so init on a new
     * instance reuses it.
     */
    public static int filter_id=0;
    private Activity current_activity;
    private GeneralView current_view;
    /**
     * Flags which of the model's 26 style slots are offered; 18 entries are true, so the static
     * block sets NUM_STYLES to 18.
     */
    private static final boolean[] styles_mask = {true, false, true, false, true,   true, false, true, true, false,   true, true, true, true, true,   true, false, false, true, true,   false, false, true, true, true,  true};
    private static final int NUM_STYLES_ORIGINAL = 26;
    public static int NUM_STYLES = 0;
    /**
     * Maps a UI style position (0 to 17) to a slot in the model's style vector; every value is a
     * slot whose styles_mask flag is true, and it has the same 18 entries as styles_names.
     */
    public static final int[] syles_id_map = {19, 24, 2, 22, 25,   8, 18, 7, 14, 5,   11, 13, 15, 23, 10,   12, 4, 0};

    public static final String[] styles_names =
            {   "Van Gogh",     "Hokusai",       "Kandinsky",         "Léger",        "Ghikas",
                               "Flower St.",            "Moser",    "Bluemner",   "Kim, Ik Mo",
                                   "Kandinsky" ,  "Grasset",   "Picasso", "Mosaic St.", "Picabia",
                                       "Klee" ,      "Delaunay" ,"Modern Art",       "Delaunay"};

    //TensorFlow init:
    private static final String MODEL_FILE = "file:///android_asset/stylize_quantized.pb";
    private static final String INPUT_NODE = "input:0";
    private static final String STYLE_NODE = "style_num:0";
    private static final String OUTPUT_NODE = "transformer/expand/conv3/conv/Sigmoid";
    /**
     * Weight per model style slot fed to the style node; a single filter makes it one-hot, and a
     * mix makes the used weights sum to 1.
     */
    private final float[] styleVals = new float[NUM_STYLES_ORIGINAL];
    /**
     * Reused pixel buffers sized for at most 1024x1024 pixels, so the bitmap given to stylizeImage
     * must not exceed that; floatValues holds three channels per pixel and also receives the model
     * output.
     */
    private int[] intValues = new int[1024*1024];
    private float[] floatValues = new float[1024*1024 * 3];

    private Bitmap filtered_bmp;
    public static Bitmap original_bmp;

    public static final float target_dim = 1024;

    private TensorFlowInferenceInterface inferenceInterface;
    static{
        // Counts the true flags in styles_mask; if the native library fails to load here, the
        // class fails to initialise.
        for(int i=0; i<styles_mask.length; i++)      NUM_STYLES += styles_mask[i]? 1:0;
        System.loadLibrary("image_processing");
    }

    //Get masked style id
    public static int get_masked_id(int id_in_masked_space){
        // Returns the model slot of the n-th true flag in styles_mask, counting from 0: for 1 the
        // second true flag is at slot 2, so 2 is returned; 18 or more returns -1.
        int true_counter=0;
        for (int i =0; i<styles_mask.length; i++) {
            true_counter += styles_mask[i] ? 1:0;
            if(true_counter-1 == id_in_masked_space) return i;
        }
        return -1;
    }

    //OnFinishFiltering event:
    public interface OnFinishFiltering{
        void onFinish(Bitmap filtered_bitmap);
    }
    /**
     * Static, so one listener is shared by all instances and each set call replaces the previous
     * one.
     */
    private static OnFinishFiltering onFinishFilteringListener = null;
    public void setOnFinishFilteringListener(OnFinishFiltering callback){
        onFinishFilteringListener = callback;
    }

    /**
     * Kept so the cancel dialog can stop the running task.
     */
    private TasksUtils.progressTask current_filter_task;

    //**** Process control:
    public static volatile boolean is_stop_call = false;


    /**
     * Must run before any filter call: it loads the model from assets and builds the one-hot
     * weight vector for the current filter_id, which init_items_wieght then reads.
     */
    public void init(Activity activity, Bitmap original_bitmap, GeneralView view){
        this.current_activity = activity;
        original_bmp = original_bitmap;
        this.current_view = view;

        //Init TensorFlow:
        inferenceInterface = new TensorFlowInferenceInterface();
        inferenceInterface.initializeTensorFlow(current_activity.getAssets(), MODEL_FILE);

        for(int i=0; i<NUM_STYLES_ORIGINAL; i++)     styleVals[i] = 0.0f;
        // With filter_id 0 this sets slot 19 to 1.0 and leaves all others at 0.
        styleVals[syles_id_map[filter_id]] = 1.0f;
    }

    public void init_items_wieght(CustomImageView[] items){
        // Gives item j the weight of UI style j; items must hold no more than 18 entries, the
        // length of syles_id_map.
        for(int j=0; j<items.length; j++) items[j].set_param(styleVals[syles_id_map[j]]);
    }

    public void apply_filter(int id){
        filter_id = id;

        // Clears every slot first so weights left from an earlier mix do not leak into this
        // single-style run.
        for(int i=0; i<NUM_STYLES_ORIGINAL; i++)     styleVals[i] = 0.0f;
        styleVals[syles_id_map[id]] = 1.0f;
        start_filtering();
    }

    public void apply_mix_filter(CustomImageView[] items){
        float summ = 0;
        // Each weight is divided by the total so they sum to 1: with weights 3 and 1, the two
        // slots get 0.75 and 0.25.
        for(int j=0; j<items.length; j++) summ += items[j].get_wieght_par();
        for(int j=0; j<items.length; j++) styleVals[syles_id_map[j]] = items[j].get_wieght_par() / summ;

        start_filtering();
    }

    private void start_filtering(){
        // The first runnable does the work, the second reports the result, the listener handles a
        // cancel request, and the last argument passes the stored average filter time in
        // milliseconds.
        current_filter_task = new TasksUtils().start_new_progress_task(current_view, new Runnable() {
                    @Override
                    public void run() {
                        // Works on a mutable ARGB_8888 copy, so the original bitmap stays
                        // untouched and setPixels can write the result.
                        filtered_bmp = original_bmp.copy(Bitmap.Config.ARGB_8888, true);
                        try{
                            long start_time = System.currentTimeMillis();
                            boolean finish_with_interrupt = stylizeImage(filtered_bmp);
                            float time = System.currentTimeMillis()-start_time;

                            // Only the first run that was not interrupted is timed, and its
                            // duration is saved both to preferences and to the in-memory fields
                            // for later progress tasks.
                            if(!SettingsManager.is_have_filter_time && !finish_with_interrupt){
                                SettingsManager.write_boolean(true, SettingsManager.PREFERENCES_HAVE_FILTER_TIME);
                                SettingsManager.write_float(time, SettingsManager.PREFERENCES_FILTER_TIME_AVERAGE);
                                SettingsManager.average_filter_time = time;
                                SettingsManager.is_have_filter_time = true;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // Clears the stop flag so a failed run does not abort the next one.
                            is_stop_call=false;
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // Passes filtered_bmp, written by the work runnable, to the listener if
                        // one is set.
                        if(onFinishFilteringListener!=null) onFinishFilteringListener.onFinish(filtered_bmp);
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Asks for confirmation: stop anyway sets the stop flag, stops the task
                        // and closes the activity, while the other button only dismisses the
                        // dialog.
                        AlrenoAlertDialog.showNewDialog(current_activity, R.string.stop_process_title, R.string.stop_process_message,
                                R.string.stop_anyway, R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        stop_call();
                                        current_filter_task.stop();
                                        current_activity.finish();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {}});
                    }
                },
                (int)SettingsManager.average_filter_time);
    }

    /**
     * Sets the flag that stylizeImage polls between stages; the flag is cleared again wherever it
     * is seen.
     */
    public void stop_call(){      is_stop_call = true;       }

    /**
     * Stylizes the bitmap in place and returns true when a stop request cut it short; in that case
     * setPixels is skipped and the bitmap keeps its original pixels.
     */
    private boolean stylizeImage(final Bitmap bitmap) {
        Log.e("TEST", "Time step 1");
        bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        boolean finish_with_interrupt = false;
        // Each stop check before an expensive stage also resets the flag, so one request ends only
        // the current run.
        if (is_stop_call) {
            finish_with_interrupt = true;
            Log.e("TEST", "stop filtering before time step 2");
            is_stop_call = false;
        }else {
            Log.e("TEST", "Time step 2");
            //********************************** TensorFlow part ********************************************************//
            for (int i = 0; i < intValues.length; ++i) {
                final int val = intValues[i];
                floatValues[i * 3] = ((val >> 16) & 0xFF) / 255.0f;
                floatValues[i * 3 + 1] = ((val >> 8) & 0xFF) / 255.0f;
                floatValues[i * 3 + 2] = (val & 0xFF) / 255.0f;
            }
            if (is_stop_call) {
                finish_with_interrupt = true;
                Log.e("TEST", "stop filtering before time step 3");
                is_stop_call = false;
            }else {
                Log.e("TEST", "Time step 3");
                // The input tensor is shaped batch 1 by height by width by 3 channels, matching
                // the float layout built above.
                inferenceInterface.fillNodeFloat(INPUT_NODE, new int[]{1, bitmap.getHeight(), bitmap.getWidth(), 3}, floatValues);
                inferenceInterface.fillNodeFloat(STYLE_NODE, new int[]{NUM_STYLES_ORIGINAL}, styleVals);
                if (is_stop_call) {
                    finish_with_interrupt = true;
                    Log.e("TEST", "stop filtering before runInference");
                    is_stop_call = false;
                } else {
                    inferenceInterface.runInference(new String[]{OUTPUT_NODE});
                    if (is_stop_call) {
                        finish_with_interrupt = true;
                        Log.e("TEST", "stop filtering before readNodeFloat");
                        is_stop_call = false;
                    } else {
                        // The output overwrites floatValues, reusing the input buffer in the same
                        // three-floats-per-pixel layout.
                        inferenceInterface.readNodeFloat(OUTPUT_NODE, floatValues);

                        if (is_stop_call) {
                            finish_with_interrupt = true;
                            Log.e("TEST", "stop filtering before time step 4");
                            is_stop_call = false;
                        } else {
                            Log.e("TEST", "Time step 4");
                            // Repacks the channels as opaque ARGB; the int cast truncates, so 0.5
                            // becomes 127. A stop request breaks out mid-loop, and the check below
                            // then marks the run as interrupted.
                            for (int i = 0; i < intValues.length; ++i) {
                                if (is_stop_call) break;
                                intValues[i] =
                                        0xFF000000
                                                | (((int) (floatValues[i * 3] * 255)) << 16)
                                                | (((int) (floatValues[i * 3 + 1] * 255)) << 8)
                                                | ((int) (floatValues[i * 3 + 2] * 255));
                            }
                            Log.e("TEST", "Time step 5");

                            if (is_stop_call) {
                                finish_with_interrupt = true;
                                Log.e("TEST", "stop filtering before time step 6");
                                is_stop_call = false;
                            } else {
                                bitmap.setPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                                Log.e("TEST", "Time step 6");
                                // Clears the flag after a finished run, so a stop that arrived
                                // during setPixels does not affect the next run.
                                is_stop_call = false;
                            }
                        }
                    }
                }
            }
        }
        return finish_with_interrupt;
    }

}
