/*
 * A square image view that, while FilterManager.mix_mode is on, lets a vertical drag set a mix
 * weight between 0 and 1. The top part of the image is darkened in proportion to 1 minus the
 * weight, and the weight is printed as a percentage. onTouch turns the vertical drag distance into
 * a fraction of the view height, and set_param adds that fraction to the weight committed by the
 * previous gesture and clamps it. A static listener shared by all instances gets onStart on the
 * first accepted move of a gesture and onEnd on up or cancel. An optional label TextView is kept
 * as wide as the view.
 */
package com.alreno.neuralart.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreno.neuralart.FilterManager;

public class CustomImageView extends ImageView implements View.OnTouchListener {
    public interface OnParsChange{
        void onStart();
        void onEnd();
    }

    /**
     * Static, so one listener serves every instance, and the last call to the setter replaces it
     * for all of them.
     */
    private static OnParsChange parsChangeListener = null;
    public static void setOnParameterChangeListener(OnParsChange callack){
        parsChangeListener = callack;
    }

    private boolean initiated = false;

    private String style_name;
    private TextView style_tv;

    private int tuned_item_id;
    /**
     * The current mix weight, kept in [0, 1] by set_param.
     */
    private float wieght_par;
    /**
     * The weight committed at the end of the last gesture, which each new drag offsets from.
     */
    private float old_weight;

    private Paint percent_paint, percent_text_paint;
    private Rect text_rect = new Rect();
    private RectF percent_rect = new RectF();

    private float start_x, start_y;
    private boolean start_listening;
    private long start_time;
    /**
     * Moves within this many milliseconds of ACTION_DOWN are ignored, so a tap does not change the
     * weight.
     */
    private final long delta_time_for_detector = 100;

    public float get_wieght_par(){return wieght_par;}

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

        setOnTouchListener(this);
    }

    private void init(){
        percent_paint = new Paint();
        percent_paint.setColor(Color.BLACK);
        // An alpha of 120 out of 255 makes the overlay translucent.
        percent_paint.setAlpha(120);

        percent_text_paint = new Paint();
        percent_text_paint.setColor(Color.parseColor("#B2DFDB"));
        percent_text_paint.setTextSize(64);

        old_weight = 0;
    }
    /**
     * For example, with old_weight 0.4 and param 0.3 the weight is 0.7, while param 0.8 gives 1.2,
     * which is clamped to 1.
     */
    public void set_param(float param){
        wieght_par = old_weight + param;
        if(wieght_par < 0) wieght_par = 0;
        if(wieght_par > 1) wieght_par = 1;
        invalidate();
    }
    /**
     * style_tv must be non-null, because update_style_name calls setText on it.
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
        // The label width is synced once more on the first draw, when getWidth has a real value.
        if(!initiated) {
            update_text_lp();
            initiated = true;
        }

        if(FilterManager.mix_mode){
            // The overlay runs from the top down to (1 - weight) of the height, so a weight of
            // 0.25 on a 400px view shades the top 300px.
            percent_rect.set(0, 0, getWidth(), (1.f - wieght_par) * getHeight());
            canvas.drawRect(percent_rect, percent_paint);
            draw_percents(canvas);
        }


    }
    private void draw_percents(Canvas canvas){
        // The cast truncates, so a weight of 0.999 shows as 99%.
        final int percent = (int)(wieght_par * 100);
        final String text = String.valueOf(percent) + "%";
        percent_text_paint.getTextBounds(text, 0, text.length(), text_rect);
        // The text is centred horizontally by its measured bounds, and y is the baseline at
        // mid-height.
        canvas.drawText(text, getWidth()*0.5f - text_rect.width() * 0.5f, getHeight()*0.5f, percent_text_paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // The measured height sets both sides, so the width follows the height.
        setMeasuredDimension(height, height);
        update_text_lp();
    }

    /**
     * Acts only when both style_tv and this view's layout params exist, and the casts expect both
     * views to sit in a RelativeLayout.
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
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false outside mix mode leaves the touch to other handlers.
        if(!FilterManager.mix_mode) return false;
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:{
                start_x = motionEvent.getX();
                start_y = motionEvent.getY();
                start_time = System.currentTimeMillis();
                start_listening = true;
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // The elapsed time is measured from ACTION_DOWN.
                if(System.currentTimeMillis() - start_time > delta_time_for_detector){
                    final float dx = motionEvent.getX() - start_x;
                    final float dy = motionEvent.getY() - start_y;
                    // Only mostly vertical drags count: |dy| must exceed 1.5 times |dx|, so dx 10
                    // needs |dy| above 15.
                    if(Math.abs(dy) > 1.5f * Math.abs(dx)) {
                        if(start_listening) {
                            if(parsChangeListener != null)
                                parsChangeListener.onStart();
                            start_listening = false;
                        }
                        // An upward drag raises the weight, and a drag over the full height
                        // changes it by 1. Each move is measured from the down point and added to
                        // old_weight, so moves do not stack.
                        set_param(-dy/getHeight());
                    }

                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                // This commits the weight as the base for the next gesture. onEnd fires on every
                // up or cancel in mix mode, even if onStart never fired.
                old_weight = wieght_par;
                start_listening = false;
                if(parsChangeListener != null) parsChangeListener.onEnd();
                break;
            }
            default:
                // Other actions are not consumed, and old_weight keeps its last committed value.
                return false;
        }
        return true;
    }
}
