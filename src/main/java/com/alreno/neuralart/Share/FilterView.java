/*
 * Shows a filtered bitmap in a square view, and a horizontal one-finger drag fades it toward
 * FilterManager.original_bmp while other gestures go to a Zoomer. onDraw builds the BoundsChecker
 * and Zoomer frames lazily from the view and image sizes, and onSizeChanged clears that flag so
 * the next draw rebuilds them. onTouch turns drag distance into t_blend, which onDraw and
 * generate_out_bitmap both use to set the filtered layer's opacity over the original.
 */
package com.alreno.neuralart.Share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.neuralart.FilterManager;
import com.alreno.neuralart.GeneralView;

public class FilterView extends GeneralView implements View.OnTouchListener{
    private BoundsChecker _boundsChecker =new BoundsChecker();
    private Zoomer _zoomer =new Zoomer();

    /**
     * Guards the initiated flag between onSizeChanged and onDraw.
     */
    Object lock_init = new Object();

    /**
     * t_blend runs from 0 to 1 as the share of the original shown; prev_dx holds the drag offset
     * carried over from earlier gestures.
     */
    private float t_blend = 0f;
    private float prev_dx = 0f;

    boolean is_had_two_touches;
    float start_x;

    public static Bitmap filteredImage;
    private Paint blend_paint;

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initiated = false;
        blend_paint = new Paint();
        blend_paint.setAlpha(0);

        setOnTouchListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        synchronized (lock_init) {
            initiated = false;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int width, int height) {
        super.onMeasure(width, height);
        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        // Forces a square with the smaller measured side.
        if (w > h)
            setMeasuredDimension(h,h);
        else
            setMeasuredDimension(w,w);
    }

    /**
     * Needs filteredImage set and the view laid out, since both sizes are read here.
     */
    void initPars() {
        _boundsChecker.initialize(getWidth(), getHeight(), filteredImage.getWidth(), filteredImage.getHeight());
        _zoomer.initialize(this,filteredImage.getWidth(),filteredImage.getHeight(),_boundsChecker);
        _zoomer.setOnFinishZoomListener(new Zoomer.OnFinishZoom() {
            @Override
            public void onFinish() {
            }
        });
    }

    public Bitmap generate_out_bitmap(){
        Bitmap out_bmp = Bitmap.createBitmap(filteredImage.getWidth(), filteredImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out_bmp);
        // The whole picture at its own size, whatever the view's size.
        RectF out_rect = new RectF(0, 0, out_bmp.getWidth(), out_bmp.getHeight());
        // Alpha 255 at t_blend 0 shows only the filtered image; t_blend 0.5 gives (int)127.5,
        // which is 127. The original is drawn underneath only when it can show through.
        blend_paint.setAlpha( (int) ((1f-t_blend) * 255f) );
        if(t_blend>0f)
            canvas.drawBitmap(FilterManager.original_bmp, null, out_rect, null);
        canvas.drawBitmap(filteredImage, null, out_rect, blend_paint);
        return out_bmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_boundsChecker==null || _zoomer==null || filteredImage==null)
            return;
        synchronized (lock_init) {
            if (!initiated) {
                initPars();
                initiated = true;
            }
        }
        if (_zoomer.isZoomed) {
            _zoomer.drawZoomedImage(FilterManager.original_bmp, filteredImage, blend_paint, canvas, _boundsChecker.borderRect, _boundsChecker.rectIV);
        }
        else {
            blend_paint.setAlpha( (int) ((1f-t_blend) * 255f) );
            if(t_blend>0f)
                canvas.drawBitmap(FilterManager.original_bmp, null, _boundsChecker.rectIV, null);
            canvas.drawBitmap(filteredImage, null, _boundsChecker.rectIV, blend_paint);
        }
    }

    public void set_def_blend_pars(){
        prev_dx = 0f;
        t_blend = 0f;
    }

    private void blend_image(float dx){
        // A full blend takes a drag of 0.35 of the view width: on a 1000 px view, 175 px gives 0.5
        // and 350 px or more gives 1. The sign is dropped, so dragging either way fades in the
        // original.
        t_blend = Math.abs(prev_dx+dx) / (0.35f*getWidth());
        if(t_blend>1f) t_blend = 1f;
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Once a second finger appears, blending stays off until the next ACTION_DOWN, so a pinch
        // does not also fade the image.
        if (event.getPointerCount()==1) {
            if(event.getAction()==MotionEvent.ACTION_DOWN) {
                is_had_two_touches = false;
                start_x = event.getX();
            }
            if(event.getAction()==MotionEvent.ACTION_MOVE){
                if(_zoomer!=null && !_zoomer.isZoomed && !is_had_two_touches) {
                    blend_image(event.getX() - start_x);
                }
            }
            if(event.getAction()==MotionEvent.ACTION_UP){
                // A pan while zoomed did not blend, so it is not carried either.
                if(!is_had_two_touches && !_zoomer.isZoomed) {
                    prev_dx += event.getX() - start_x;
                    // The carried offset is capped at the full-blend distance, so a drag back
                    // starts lowering the blend at once instead of first working off extra travel.
                    if(Math.abs(prev_dx)>getWidth()*0.35f)
                        prev_dx = Math.signum(prev_dx)*getWidth()*0.35f;
                }
            }
        }
        if (event.getPointerCount()==2)
            is_had_two_touches = true;
        // Every event also reaches the zoomer, blending or not, and its answer decides whether the
        // event is consumed.
        return _zoomer.touchListener_forSampleZoom(event, _boundsChecker);
    }
}
