/*
 * Shows a square, draggable window over a bitmap, which CropActivity reads as the crop area. The
 * view measures itself square, and each onDraw computes sub_rect in getImageRect. That rect is a
 * centred square of the bitmap's shorter side, shifted along the longer axis by the accumulated
 * drag in delta_x/delta_y and clamped to the bitmap, then drawn stretched over the whole view with
 * a grid on top. onTouch updates the drag offsets under lock_touch_data and triggers redraws.
 * initPars runs lazily on the first draw that has a bitmap, and again after each size change.
 */
package com.alreno.neuralart.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alreno.neuralart.GeneralView;
import com.alreno.neuralart.R;
import com.alreno.neuralart.Utils.AlrenoToast;

public class CropView extends GeneralView implements View.OnTouchListener{

    public Bitmap bmp;

    private Rect draw_rect = null;
    public Rect sub_rect = new Rect();
    /**
     * True when width/height is within 3% of 1; then the whole bitmap is shown and dragging does
     * not move the window.
     */
    public boolean is_have_rect_image;

    /**
     * Set on each non-square draw from whether the bitmap is taller than wide; tells
     * check_move_direction and getImageRect which axis the window slides along.
     */
    volatile boolean is_move_vert;

    /**
     * Offset kept from finished drags; each new drag adds its distance from start_x/start_y to it,
     * so drags accumulate.
     */
    float stored_delta_x, stored_delta_y;
    float delta_x, delta_y;

    float start_x, start_y;
    private float prev_x, prev_y;
    private static final int count_fill_lines = 2;
    boolean is_draw_fill = true;
    Paint fill_paint = new Paint(), fill_lines_paint = new Paint();

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initiated = false;

        setOnTouchListener(this);
    }

    Object lock_init = new Object();
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Clearing initiated under lock_init makes the next onDraw rebuild draw_rect and reset the
        // offsets for the new size.
        synchronized (lock_init) {
            initiated = false;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Squares the view to its smaller measured side, so draw_rect is square and the square
        // crop is drawn without distortion.
        if(w > h) setMeasuredDimension(h, h);
        else    setMeasuredDimension(w, w);
    }

    void initPars(){
        fill_paint.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        // Alpha 0 makes the overlay fill invisible, so only the semi-transparent grid lines show.
        fill_paint.setAlpha(0);
        fill_paint.setStyle(Paint.Style.FILL);

        fill_lines_paint.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        fill_lines_paint.setAlpha(70);
        fill_lines_paint.setStrokeWidth(6);
        
        draw_rect = new Rect(0,0, getWidth(), getHeight());
        stored_delta_x = 0;
        stored_delta_y = 0;
        delta_x = 0;
        delta_y = 0;
        // Example: 1000x1020 gives |0.980-1| = 0.020 < 0.03 and counts as square, while 1000x1500
        // does not.
        is_have_rect_image = (Math.abs((float)bmp.getWidth()/bmp.getHeight() -1)<0.03f);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        synchronized (lock_init) {
            if (!initiated && bmp != null) {
                initPars();
                initiated = true;
            }
        }

        if(bmp!=null){
            getImageRect(sub_rect);
            canvas.drawBitmap(bmp, sub_rect, draw_rect, null);

            if(is_draw_fill) drawFill(canvas);
        }
    }


    private void drawFill(Canvas canvas){
        canvas.drawRect(draw_rect, fill_paint);
        // With two lines each way the step is a third of the width, e.g. a 900px view gets lines
        // at 300 and 600; the vertical step reuses dx because the view is square.
        float dx = getWidth() / (float) (count_fill_lines + 1), dy=dx;
        for(float x=dx; x<getWidth(); x+=dx) canvas.drawLine(x,0,x,getHeight(), fill_lines_paint);
        for(float y=dy; y<getHeight(); y+=dy) canvas.drawLine(0,y,getWidth(),y, fill_lines_paint);
    }


    // Returns true when the crop rect already touches the bitmap edge in the given direction
    private boolean check_move_direction(boolean to_right_move, boolean to_down_move){
        boolean res = true;
        // A margin of 2 pixels counts as touching the edge.
        if(is_move_vert){
            if(to_down_move){
                if(sub_rect.bottom < bmp.getHeight()-2) res = false;
            }
            else{
                if(sub_rect.top >= 2) res = false;
            }
        }
        else{
            if(to_right_move){
                if(sub_rect.right < bmp.getWidth()-2) res = false;
            }
            else{
                if(sub_rect.left >= 2) res = false;
            }
        }

        return res;
    }

    private Object lock_touch_data = new Object();
    private void getImageRect(Rect sub_rect){

        if(is_have_rect_image) sub_rect.set(0,0,bmp.getWidth()-1,bmp.getHeight()-1);
        else{
            is_move_vert = bmp.getWidth()<bmp.getHeight();

            float move_coeff;
            // Bitmap pixels per view pixel along the shorter side, which fills the view; converts
            // finger distance into bitmap distance.
            if(is_move_vert) move_coeff = (float) bmp.getWidth() / getWidth();
            else    move_coeff = (float) bmp.getHeight() / getHeight();

            int l,t,r,b;
            // Centred square with inclusive edges. Example: 1000x1500 gives l=0, r=999, t=250,
            // b=1249.
            if(is_move_vert){
                l=0;
                r=bmp.getWidth()-1;
                t=(bmp.getHeight()-bmp.getWidth())/2;
                b=bmp.getWidth()+t-1;
            }
            else{
                t=0;
                b=bmp.getHeight()-1;
                l=(bmp.getWidth()-bmp.getHeight())/2;
                r=bmp.getHeight()+l-1;
            }


            int dx, dy;
            synchronized (lock_touch_data){
                dx=(int)(delta_x* move_coeff);
                dy=(int)(delta_y* move_coeff);
            }

            // Offsets are subtracted, so the image follows the finger and dragging down moves the
            // window up. With a 500px view, move_coeff is 2 and delta_y=100 gives t=50, b=1049.
            if(!is_move_vert){
                l-=dx;
                r-=dx;
            }
            else{
                t-=dy;
                b-=dy;
            }

            // Shifts the window back inside the bitmap without changing its size; delta_y=200
            // gives t=-150, so dy=150 and the window becomes rows 0..999.
            boolean must_correct = false;
            if(l<0){
                dx=-l;
                must_correct = true;
            }
            if(r>bmp.getWidth()-1){
                dx=-(r-(bmp.getWidth()-1));
                must_correct = true;
            }
            if(t<0){
                dy=-t;
                must_correct = true;
            }
            if(b>bmp.getHeight()-1){
                dy=-(b-(bmp.getHeight()-1));
                must_correct = true;
            }

            if (must_correct) {
                if (!is_move_vert) {
                    l += dx;
                    r += dx;
                } else {
                    t += dy;
                    b += dy;
                }
            }

            sub_rect.set(l,t,r,b);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                // Only a notice: a square image always shows whole, whatever the drag.
                if(is_have_rect_image) AlrenoToast.showNewToast(getContext(), R.string.rectang_image, Toast.LENGTH_SHORT);
                start_x = event.getX();
                start_y = event.getY();
                prev_x = start_x;
                prev_y = start_y;
                break;
            }
            case MotionEvent.ACTION_UP:{
                stored_delta_x = delta_x;
                stored_delta_y = delta_y;

                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // to_right_move is true when the finger moves left, since the window moves
                // opposite to the finger. A move toward an edge the window already touches only
                // updates prev_x/prev_y and skips the offset update.
                if(bmp!=null && check_move_direction((event.getX()-prev_x)<0, (event.getY()-prev_y)<0)){
                    prev_x = event.getX();
                    prev_y = event.getY();
                    break;
                }

                prev_x = event.getX();
                prev_y = event.getY();

                synchronized (lock_touch_data){
                    // Written under lock_touch_data so getImageRect reads a matching pair of
                    // offsets.
                    delta_x = event.getX() - start_x + stored_delta_x;
                    delta_y = event.getY() - start_y + stored_delta_y;
                }

                invalidate();
                break;
            }
            default:
                // Other actions, such as cancel, are not consumed and leave the stored offsets
                // unchanged.
                return false;
        }
        return true;
    }


}
