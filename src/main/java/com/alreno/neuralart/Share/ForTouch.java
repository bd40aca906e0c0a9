/*
 * Holds the mutable state of one touch gesture: last position, motion deltas, which marker or line
 * is held, timing, and the per-axis flags that BoundsChecker.checkPos_Angle_Marker sets when it
 * clamps a point.
 */
package com.alreno.neuralart.Share;

import com.alreno.neuralart.Utils.Vector2d;

public class ForTouch {
    public Vector2d oldTouchPos = new Vector2d(), deltaTranslation = new Vector2d(), dr = new Vector2d(), forScale = new Vector2d();
    public int ID_nearAngle, ID_nearCenter, index;
    public boolean isFindLine;
    public boolean isActive;
    public boolean canTouchMove=true;
    public long timeTouch=0, startTimeTouch=0;
    public boolean canChangeID=true;
    public boolean canSetZoomRegime_X=false, canSetZoomRegime_Y=false;
    public boolean isAngleNearlyCenter;
    public boolean isScaleTextArea = false, isMoveTextArea = false,
                   isMoveMarker = false;

    /**
     * Returns the gesture fields to their start values; forScale, index and isAngleNearlyCenter
     * are left unchanged.
     */
    public void clearValues(){

        oldTouchPos.setV(0.f,0.f);
        deltaTranslation.setV(0.f,0.f);
        dr.setV(0.f,0.f);
        ID_nearAngle = 0;
        ID_nearCenter = 0;
        timeTouch=0;
        startTimeTouch=0;
        isActive = false;
        isFindLine = false;
        canTouchMove =true;
        canChangeID=true;
        canSetZoomRegime_X = false; canSetZoomRegime_Y = false;
        isScaleTextArea = false;isMoveTextArea = false;
        isMoveMarker = false;
    }

}
