/*
 * Tracks a CustomHorizontalScrollView whose cells are RelativeLayouts, each holding a
 * CustomImageView. It finds the item nearest the horizontal centre of the screen and can scroll a
 * given item to that centre. init stores the scroll view and items, routes scroll changes to
 * touch_core, installs a touch listener that swallows touches while scrolling is disabled, and
 * reads sizes and margins from the first cell. Positions are compared with half of
 * MainActivity.display_width. init must run before sctoll_to, which uses the stored scroll view.
 */
package com.alreno.neuralart.CustomViews;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alreno.neuralart.MainActivity;
import com.alreno.neuralart.R;

public class CustomScrollController {
    CustomHorizontalScrollView scroll;
    CustomImageView[] views;

    /**
     * While false, the touch listener returns true and consumes touches, so the scroll view does
     * not scroll.
     */
    private boolean can_scroll;

    private int width_item, height_item,
            left_item_offset, right_item_offset,
            hsv_left_offset;


    public void disable_scrolling(){
        can_scroll = false;
    }
    public void enable_scrolling(){
        can_scroll = true;
    }

    /**
     * pre_calculate_needed_pars reads getWidth and getHeight, which are 0 until the cell has been
     * laid out.
     */
    public void init(CustomHorizontalScrollView i_scroll, CustomImageView[] i_views){
        scroll = i_scroll;
        views = i_views;

        can_scroll = true;

        scroll.setOnScrollChangedListener(new CustomHorizontalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                touch_core(CustomScrollController.this.scroll, CustomScrollController.this.views);
            }
        });
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return !can_scroll;
            }
        });

        pre_calculate_needed_pars();
    }

    /**
     * The 80 ms delay lets item_parent be laid out first. The new Handler binds to the calling
     * thread's Looper, so this must be called on a thread that has one.
     */
    public void sctoll_to(RelativeLayout item_parent){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final float x_view_pos = item_parent.getX();
                final int view_width = item_parent.getWidth();
                // This is the item centre in content coordinates, minus the scroll offset and half
                // the screen. An item at x 900 with width 200, scrollX 300 and display width 1080
                // gives 1000 - 300 - 540 = 160, a scroll 160px to the right.
                final float offset_to_center_screen = view_width * 0.5f + x_view_pos - scroll.getScrollX() - MainActivity.display_width * 0.5f;

                scroll.smoothScrollTo(scroll.getScrollX() + (int) offset_to_center_screen, scroll.getScrollY());
            }
        }, 80);
    }

    private RelativeLayout item_rl;
    private void pre_calculate_needed_pars(){
        // Expects R.id.scroll_layout to be a LinearLayout whose first child is a RelativeLayout
        // with a CustomImageView as its own first child.
        item_rl = (RelativeLayout) ((LinearLayout) scroll.findViewById(R.id.scroll_layout)).getChildAt(0);
        CustomImageView item_iv = (CustomImageView)item_rl.getChildAt(0);
        RelativeLayout.LayoutParams item_rlLayoutParams = (RelativeLayout.LayoutParams)item_iv.getLayoutParams();

        width_item = item_rl.getWidth();
        height_item = item_rl.getHeight();


        left_item_offset = item_rlLayoutParams.leftMargin;
        right_item_offset = item_rlLayoutParams.rightMargin;

        RelativeLayout.LayoutParams hsv_lp = (RelativeLayout.LayoutParams)scroll.getLayoutParams();
        hsv_left_offset = hsv_lp.leftMargin;
    }
    /**
     * A linear scan that returns {index, distance in px}. Strict comparison keeps the first item
     * on a tie. An empty array gives -1 and (int)Float.MAX_VALUE, which is Integer.MAX_VALUE.
     */
    private int[] search_near_item_to_center_screen(CustomHorizontalScrollView current_scroll, CustomImageView[] views){
        int near_id = -1;
        float min_diff = Float.MAX_VALUE;

        for(int i = 0; i < views.length; i++) {
            RelativeLayout parent = ((RelativeLayout) views[i].getParent());
            float pos_center_in_scroller = parent.getX() + parent.getWidth()*0.5f;
            // hsv_left_offset shifts content x to screen x, since the scroll view itself starts at
            // its left margin.
            float pos_center_in_screen = pos_center_in_scroller - current_scroll.getScrollX() + hsv_left_offset;

            float curr_diff = Math.abs(pos_center_in_screen - MainActivity.display_width*0.5f);
            if(min_diff > curr_diff){
                min_diff = curr_diff;
                near_id = i;
            }
        }

        return new int[]{near_id, (int)min_diff};
    }

    private void touch_core(CustomHorizontalScrollView current_scroll, CustomImageView[] views) {
        int[] near_item_data = search_near_item_to_center_screen(current_scroll, views);
    }
}
