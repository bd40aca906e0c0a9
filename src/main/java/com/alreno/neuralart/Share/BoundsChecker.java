/*
 * Fits an image into a view while keeping its aspect ratio, then keeps touch points and zoom
 * rectangles inside the image. initialize must run first, because it fills the fitted size, the
 * on-screen rectangle rectIV and the frame angleLSC that the other methods read.
 * checkPos_Angle_Marker and markersToBound work in view pixels, while checkZoomRect works in image
 * pixels.
 */
package com.alreno.neuralart.Share;

import android.graphics.RectF;

import com.alreno.neuralart.Utils.Vector2d;

public class BoundsChecker{
    public float arImage;
    public float arView;
    private static final int widthBorder=4;
    int widthView, heightView, widthImage, heightImage;
    public int widthImageInView, heightImageInView;
    boolean isOccupeAllWidth;

    public RectF rectIV =new RectF();
    public RectF borderRect =new RectF();

    public LSC angleLSC =new LSC();
    Vector2d touchForNewSC =new Vector2d();

    public void initialize(int iViewWidth, int iViewHeight, int imageWidth, int imageHeight){
        widthView= iViewWidth; heightView = iViewHeight; widthImage = imageWidth; heightImage =imageHeight;

        arImage = (float)widthImage/(float) heightImage;
        arView = (float)widthView/(float)heightView;
        // When the image is at least as wide for its height as the view, it spans the full width
        // and is centred vertically; otherwise it spans the full height and is centred
        // horizontally. Example: a 1000x1000 view and a 2000x1000 image give arImage 2, height 500
        // and origin (0,250).
        isOccupeAllWidth = arImage >= arView;
        if(isOccupeAllWidth){
            heightImageInView =(int)(widthView*(1.f/arImage));
            angleLSC.origin.setV(0.f,(heightView - heightImageInView) / 2);
            angleLSC.xAxis.setV(1f, 0f);
            angleLSC.yAxis.setV(0f, 1f);
            // The axes stay unit x and y, so the frame is only a shift by origin; findoriginToLSC
            // must follow any origin change or point conversions use the old offset.
            angleLSC.findoriginToLSC();
            widthImageInView =widthView;
        }
        else{
            widthImageInView =(int)(heightView*arImage);
            angleLSC.origin.setV((widthView - widthImageInView ) / 2,0.f);
            angleLSC.xAxis.setV(1f, 0f);
            angleLSC.yAxis.setV(0f, 1f);
            angleLSC.findoriginToLSC();
            heightImageInView =heightView;
        }
        rectIV.set(angleLSC.origin.x,angleLSC.origin.y,angleLSC.origin.x + widthImageInView,angleLSC.origin.y + heightImageInView);
        borderRect.set(rectIV);
    }

    /**
     * Moves the given point in place onto the fitted image and flags, per axis in currentTouch,
     * whether it had to be pulled back; with the example frame, (1200,100) becomes (1000,250) with
     * both flags set.
     */
    public void checkPos_Angle_Marker(Vector2d angle, ForTouch currentTouch){
            angleLSC.pointToLocalSC(angle,touchForNewSC);
            if (touchForNewSC.x < 0) {
                currentTouch.canSetZoomRegime_X = true;
                touchForNewSC.x = 0.f;
            }
            else if (touchForNewSC.x > widthImageInView){
                currentTouch.canSetZoomRegime_X = true;
                touchForNewSC.x = widthImageInView;
            }
            else
                currentTouch.canSetZoomRegime_X = false;

            if (touchForNewSC.y < 0) {
                currentTouch.canSetZoomRegime_Y = true;
                touchForNewSC.y = 0.f;
            }
            else if (touchForNewSC.y > heightImageInView){
                currentTouch.canSetZoomRegime_Y = true;
                touchForNewSC.y = heightImageInView;
            }
            else
                currentTouch.canSetZoomRegime_Y = false;
            angleLSC.pointToGlobalSC(touchForNewSC,angle);
    }

    /**
     * Slides zoomRect back inside the image without changing its size, and zeroes the matching
     * part of dr on any axis that hit an edge; left -20 and right 80 become left 0 and right 100.
     */
    public void checkZoomRect(RectF zoomRect, Vector2d dr){
        if(zoomRect.left<0.f){
            zoomRect.right-= zoomRect.left;
            zoomRect.left =0.f;
            dr.x=0.f;
        }
        if(zoomRect.top<0.f){
            zoomRect.bottom-= zoomRect.top;
            zoomRect.top =0.f;
            dr.y=0.f;
        }
        if(zoomRect.bottom>heightImage){
            zoomRect.top+= heightImage - zoomRect.bottom;
            zoomRect.bottom = heightImage;
            dr.y=0.f;
        }
        if(zoomRect.right>widthImage){
            zoomRect.left+= widthImage - zoomRect.right;
            zoomRect.right = widthImage;
            dr.x=0.f;
        }
    }

    /**
     * Writes the fitted image's corners clockwise from top-left in view pixels; angles needs at
     * least four non-null entries.
     */
    public void markersToBound(Vector2d[] angles){
        angles[0].setV(angleLSC.origin);
        angles[1].setV(angleLSC.origin.x + widthImageInView, angleLSC.origin.y);
        angles[2].setV(angleLSC.origin.x + widthImageInView, angleLSC.origin.y + heightImageInView);
        angles[3].setV(angleLSC.origin.x, angleLSC.origin.y + heightImageInView);
    }
}
