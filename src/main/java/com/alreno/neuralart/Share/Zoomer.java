package com.alreno.neuralart.Share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.neuralart.Utils.Vector2d;

/**
 * Pinch zoom and one-finger pan of FilterView's picture. zoomRect is the part of the picture
 * shown, in image pixels, and BoundsChecker keeps it inside the picture.
 */
public class Zoomer {
    public interface OnFinishZoom{
        void onFinish();
    }
    private OnFinishZoom onFinishZoomListener = null;
    public void setOnFinishZoomListener(OnFinishZoom callback){
        onFinishZoomListener = callback;
    }

    /**
     * True while zoomRect is smaller than the whole picture.
     */
    public boolean isZoomed = false;

    /**
     * At the closest zoom, zoomRect is this many times narrower than the picture.
     */
    private static final float max_zoom = 8f;

    private View view;
    private int imageWidth, imageHeight;

    private RectF zoomRect = new RectF(), startZoomRect = new RectF();
    private Rect srcRect = new Rect();

    private ForTouch touch = new ForTouch();
    private Vector2d finger_0 = new Vector2d(), finger_1 = new Vector2d(), focus = new Vector2d();
    /**
     * Finger distance in view pixels and the image point between the fingers, both when the pinch
     * began.
     */
    private float startDistance;
    private Vector2d startFocusInImage = new Vector2d();

    private void read_fingers(MotionEvent event){
        finger_0.setV(event.getX(0), event.getY(0));
        finger_1.setV(event.getX(1), event.getY(1));
        finger_0.ratioPoint(finger_1, 0.5f, focus);
    }

    public void initialize(View view, int imageWidth, int imageHeight, BoundsChecker boundsChecker){
        this.view = view;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        zoomRect.set(0, 0, imageWidth, imageHeight);
        isZoomed = false;
        touch.clearValues();
    }

    public void drawZoomedImage(Bitmap original, Bitmap filtered, Paint blend_paint, Canvas canvas, RectF borderRect, RectF rectIV){
        zoomRect.round(srcRect);
        // The original shows only where the blend makes the filtered picture translucent.
        if(blend_paint.getAlpha() < 255)
            canvas.drawBitmap(original, srcRect, rectIV, null);
        canvas.drawBitmap(filtered, srcRect, rectIV, blend_paint);
    }

    /**
     * Takes every touch of the gesture, so FilterView keeps receiving the moves it blends with.
     */
    public boolean touchListener_forSampleZoom(MotionEvent event, BoundsChecker boundsChecker){
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:{
                touch.clearValues();
                touch.oldTouchPos.setV(event.getX(), event.getY());
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:{
                if(event.getPointerCount() == 2) start_pinch(event, boundsChecker);
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                if(event.getPointerCount() >= 2) pinch(event, boundsChecker);
                else if(isZoomed) pan(event, boundsChecker);
                touch.oldTouchPos.setV(event.getX(), event.getY());
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:{
                // The finger that stays pans on from where it is, without a jump.
                int staying = event.getActionIndex() == 0 ? 1 : 0;
                touch.oldTouchPos.setV(event.getX(staying), event.getY(staying));
                break;
            }
        }
        return true;
    }

    private void start_pinch(MotionEvent event, BoundsChecker boundsChecker){
        read_fingers(event);
        startDistance = finger_0.distance(finger_1);
        startZoomRect.set(zoomRect);
        RectF rectIV = boundsChecker.rectIV;
        startFocusInImage.setV(
                startZoomRect.left + (focus.x - rectIV.left) / rectIV.width() * startZoomRect.width(),
                startZoomRect.top + (focus.y - rectIV.top) / rectIV.height() * startZoomRect.height());
    }

    /**
     * Scales zoomRect by how far the fingers moved apart, keeping the image point that was between
     * them there. Pinching back to the whole picture ends the zoom.
     */
    private void pinch(MotionEvent event, BoundsChecker boundsChecker){
        read_fingers(event);
        final float distance = finger_0.distance(finger_1);
        if(startDistance <= 0 || distance <= 0) return;

        float width = startZoomRect.width() * startDistance / distance;
        width = Math.max(imageWidth / max_zoom, Math.min(imageWidth, width));
        final float height = width * imageHeight / imageWidth;

        RectF rectIV = boundsChecker.rectIV;
        final float left = startFocusInImage.x - (focus.x - rectIV.left) / rectIV.width() * width;
        final float top = startFocusInImage.y - (focus.y - rectIV.top) / rectIV.height() * height;
        zoomRect.set(left, top, left + width, top + height);
        boundsChecker.checkZoomRect(zoomRect, touch.dr);

        final boolean was_zoomed = isZoomed;
        isZoomed = width < imageWidth;
        if(was_zoomed && !isZoomed && onFinishZoomListener != null) onFinishZoomListener.onFinish();
        view.invalidate();
    }

    /**
     * Moves zoomRect against the finger, so the picture follows it, and stops at the edges.
     */
    private void pan(MotionEvent event, BoundsChecker boundsChecker){
        final float image_px_per_view_px = zoomRect.width() / boundsChecker.rectIV.width();
        touch.dr.setV((touch.oldTouchPos.x - event.getX()) * image_px_per_view_px,
                      (touch.oldTouchPos.y - event.getY()) * image_px_per_view_px);
        zoomRect.offset(touch.dr.x, touch.dr.y);
        boundsChecker.checkZoomRect(zoomRect, touch.dr);
        view.invalidate();
    }
}
