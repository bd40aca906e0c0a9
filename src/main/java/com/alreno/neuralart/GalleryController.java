/*
 * Builds a two-column gallery of sample before-and-after images from bundled assets. load_bmps
 * must run first: it fills the static arrays of original and filtered bitmaps. build_grid then
 * reads those arrays, inflating one row per pair of samples and calling set_bitmaps to bind each
 * cell. original_map and styles_map give, for each filtered sample, its source picture name and
 * style label, while original_names fixes the order of the source bitmaps. Tapping a filtered
 * image plays a fade-out-and-back animation.
 */
package com.alreno.neuralart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreno.neuralart.CustomViews.ImageViewForGridView;
import com.alreno.neuralart.Utils.StorageUtils;

public class GalleryController {

    public static final String[] original_names = {"castle", "snowman", "girl", "back", "man", "man2", "santa", "church", "flower"};
    /**
     * Entry i names the source of asset image_(i+1).jpg; it has 14 entries, the same as
     * styles_map, and each name appears in original_names.
     */
    public static final String[] original_map = {"man2", "man", "girl", "castle", "church", "castle", "santa", "girl", "snowman", "church", "flower", "girl", "back", "church"};
    public static final String[] styles_map =   {
            "Van Gogh",     "Hokusai",       "Kandinsky",         "Léger",        "Ghikas",
            "Flower St.",   "Kandinsky" ,  "Delaunay" , "Bluemner",   "Moser",
            "Van Gogh",     "Van Gogh",      "Van Gogh" ,"Van Gogh"};


    /**
     * Indexed like original_map and styles_map, while original_bmps is indexed like
     * original_names.
     */
    public static Bitmap[] filtered_bmps = new Bitmap[styles_map.length];
    public static Bitmap[] original_bmps = new Bitmap[original_names.length];


    /**
     * Shared by every filtered image view; each tap starts a fresh animation on the tapped view.
     */
    private static View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Animation infinity_fade = new AlphaAnimation(1.0f, 0.0f);
            configure_animation(infinity_fade);
            v.startAnimation(infinity_fade);
        }
    };



    public static void load_bmps(Activity activity){
        //Load original bitmaps ///////////////////////////////////////////////////////////////////////////////////////////////////////////
        for(int original_id=0; original_id<original_names.length; original_id++){
            // For example, original 0 loads griddata/originals/castle.jpg.
            original_bmps[original_id] = StorageUtils.getBitmapFromAsset(activity, "griddata/originals/" + original_names[original_id] + ".jpg");
        }

        //Load filtered bitmaps //////////////////////////////////////////////////////////////////////////////////////////////////////////////
        for(int filter_id=0; filter_id<original_map.length; filter_id++){
            // Asset numbers start at 1, so sample 0 comes from image_1.jpg and pairs with original
            // man2.
            filtered_bmps[filter_id] = StorageUtils.getBitmapFromAsset(activity, "griddata/image_" + (filter_id+1) + ".jpg");
        }

    }

    public static void build_grid(Activity activity, LinearLayout scoll_layout){
        LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 14 samples give 7 rows of two.
        int number_layers = original_map.length/2;

        int bcg_text_color = activity.getResources().getColor(R.color.colorAccentAlpha);

        for (int l=0; l<number_layers; l++){
            LinearLayout grid_layer_ll = (LinearLayout) mLayoutInflater.inflate(R.layout.grid_layer, null);
            // Inserting at index l keeps the rows in sample order.
            scoll_layout.addView(grid_layer_ll, l);  //Location of l-position

            //Left:
            RelativeLayout left_item = (RelativeLayout)grid_layer_ll.findViewById(R.id.left_item);
            //Right:
            RelativeLayout right_item = (RelativeLayout)grid_layer_ll.findViewById(R.id.right_item);

            ImageViewForGridView left_original_civ = (ImageViewForGridView) left_item.findViewById(R.id.original_civ);
            ImageViewForGridView right_original_civ = (ImageViewForGridView) right_item.findViewById(R.id.original_civ);

            ImageViewForGridView left_filtered_civ = (ImageViewForGridView) left_item.findViewById(R.id.filtered_civ);
            ImageViewForGridView right_filtered_civ = (ImageViewForGridView) right_item.findViewById(R.id.filtered_civ);

            TextView left_tv = (TextView) left_item.findViewById(R.id.style_name_tv);
            TextView right_tv = (TextView) right_item.findViewById(R.id.style_name_tv);
            left_tv.setBackgroundColor(bcg_text_color);
            right_tv.setBackgroundColor(bcg_text_color);

            int left_id = l*2;
            int right_id = l*2+1;
            // With 14 samples the right index peaks at 13, below FilterManager.NUM_STYLES, so
            // every row gets both labels; reading that field also runs FilterManager's static
            // initialiser.
            if(right_id < FilterManager.NUM_STYLES ) {
                left_original_civ.set_style_name(left_tv, styles_map[left_id]);
                right_original_civ.set_style_name(right_tv, styles_map[right_id]);
            }

            // An exception here leaves the rest of that row unbound, but it is caught, so later
            // rows are still built.
            try {
                set_bitmaps(left_original_civ, left_filtered_civ, left_id);
                set_bitmaps(right_original_civ, right_filtered_civ, right_id);

                left_filtered_civ.setOnClickListener(clickListener);
                right_filtered_civ.setOnClickListener(clickListener);

            }catch (Exception e){}
        }
    }


    public static void set_bitmaps(ImageView original_iv, ImageView filtered_iv, int id){
        // Relies on load_bmps having run; until then the arrays hold nulls.
        filtered_iv.setImageBitmap(filtered_bmps[id]);

        String name_of_original = original_map[id];
        // Finds the source bitmap by name; every name in original_map is present in
        // original_names, so a match is always found.
        for(int j=0; j<original_names.length; j++){
            if(original_names[j].contentEquals(name_of_original)){
                original_iv.setImageBitmap(original_bmps[j]);
                break;
            }
        }

        filtered_iv.setVisibility(View.VISIBLE);

    }


    private static void configure_animation(Animation animation){
        animation.setInterpolator(new LinearInterpolator());
        // One reversed repeat makes the view fade out over one second, fade back in over the next,
        // and then stop.
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(1000);
    }



}
