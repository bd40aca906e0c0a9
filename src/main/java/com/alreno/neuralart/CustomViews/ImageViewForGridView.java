/*
 * A square image view for grid cells, sized by its measured width, with an optional caption
 * TextView. set_style_name sets the caption text and matches its width to this view. The width
 * sync runs when set and once more on the first draw, once the real width is known.
 */
package com.alreno.neuralart.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ImageViewForGridView extends ImageView {
    private boolean initiated = false;

    private String style_name;
    private TextView style_tv;

    public ImageViewForGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * style_tv must be non-null, since setText is called on it.
     */
    public void set_style_name(TextView style_tv, String style_name){
        this.style_tv = style_tv;
        this.style_name = style_name;
        update_style_name();
        update_text_lp();
    }
    private void update_style_name(){style_tv.setText(style_name);}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!initiated) {
            update_text_lp();
            initiated = true;
        }

    }
    /**
     * The casts expect both views to be children of a RelativeLayout.
     */
    private void update_text_lp(){
        if(style_tv != null) {
            RelativeLayout.LayoutParams lp_image = (RelativeLayout.LayoutParams) getLayoutParams();
            if (lp_image != null) {
                RelativeLayout.LayoutParams lp_text = (RelativeLayout.LayoutParams)style_tv.getLayoutParams();
                lp_text.width = getWidth();
                style_tv.setLayoutParams(lp_text);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Here the width drives the height.
        setMeasuredDimension(width, width);
    }
}
