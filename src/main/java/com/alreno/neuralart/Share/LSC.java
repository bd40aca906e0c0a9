/*
 * Describes a local coordinate frame by an origin and two axis vectors, and converts vectors and
 * points between it and the global frame. Point conversions subtract a cached originToLocalSC, the
 * origin in local terms, so findoriginToLSC must run after the origin or axes change. Each
 * conversion has returning forms that allocate a new Vector2d and a form that writes into a
 * caller's out vector.
 */
package com.alreno.neuralart.Share;

import com.alreno.neuralart.Utils.Vector2d;

public class LSC {
    public Vector2d origin = new Vector2d(), xAxis = new Vector2d(), yAxis = new Vector2d();
    private Vector2d originToLocalSC = new Vector2d();

    public void setCopyLocalSC(LSC inputLSC){
        origin.setV(inputLSC.origin);
        xAxis.setV(inputLSC.xAxis);
        yAxis.setV(inputLSC.yAxis);
        // The cached offset is copied too, so the copy works without calling findoriginToLSC.
        originToLocalSC.setV(inputLSC.originToLocalSC);
    }

    public void findoriginToLSC(){
        originToLocalSC.setV(vectorToLocalSC(origin));
    }

    public void normalize(){
        xAxis.normalize();
        yAxis.normalize();
    }

    public Vector2d vectorToLocalSC(Vector2d iv) {
        return new Vector2d(xAxis.scalarMultiplie(iv), yAxis.scalarMultiplie(iv));
    }

    /**
     * With unit axes and origin (0,250), global (100,300) maps to local (100,50); pointToGlobalSC
     * adds the origin back.
     */
    public Vector2d pointToLocalSC(Vector2d iv) {
        return vectorToLocalSC(iv).subtract(originToLocalSC);
    }

    /**
     * Rebuilds a global vector as iv.x times xAxis plus iv.y times yAxis.
     */
    public Vector2d vectorToGlobalSC(Vector2d iv) {
        return new Vector2d(xAxis.x * iv.x + yAxis.x * iv.y, xAxis.y * iv.x + yAxis.y * iv.y);
    }

    public Vector2d pointToGlobalSC(Vector2d iv) {
        return vectorToGlobalSC(iv).addReturnVector2d(origin);
    }

    public Vector2d vectorToLocalSC(float ix, float iy) {
        return new Vector2d(xAxis.scalarMultiplie(ix, iy), yAxis.scalarMultiplie(ix, iy));
    }

    public Vector2d pointToLocalSC(float ix, float iy) {
        return vectorToLocalSC(ix, iy).subtract(originToLocalSC);
    }

    public Vector2d vectorToGlobalSC(float ix, float iy) {
        return new Vector2d(xAxis.x * ix + yAxis.x * iy, xAxis.y * ix + yAxis.y * iy);
    }

    public Vector2d pointToGlobalSC(float ix, float iy) {
        return vectorToGlobalSC(ix, iy).addReturnVector2d(origin);
    }

    public void vectorToLocalSC(Vector2d iv, Vector2d out) {
        out.setV(xAxis.scalarMultiplie(iv), yAxis.scalarMultiplie(iv));
    }

    public void pointToLocalSC(Vector2d iv, Vector2d out) {
        out.setV(vectorToLocalSC(iv).subtract(originToLocalSC));
    }

    public void vectorToGlobalSC(Vector2d iv, Vector2d out) {
        out.setV(xAxis.x * iv.x + yAxis.x * iv.y, xAxis.y * iv.x + yAxis.y * iv.y);
    }

    public void pointToGlobalSC(Vector2d iv, Vector2d out) {
        out.setV(vectorToGlobalSC(iv).addReturnVector2d(origin));
    }

    /**
     * Converts iv into the local frame and then scales each axis; the method below scales first
     * and then converts to global.
     */
    public void pointConversionFromLocalToGlobal(Vector2d iv, Vector2d out, float xScale, float yScale){
        pointToLocalSC(iv, out);
        out.multiplyScalar(xScale,yScale);
    }

    public void pointConversionFromGlobalToLocal(Vector2d iv, Vector2d out, float xScale, float yScale){
        pointToGlobalSC(iv.multiplyScalarRet(xScale,yScale), out);
    }

    /**
     * Moves each point in place from one frame to another: old origin (0,250), new origin (0,100)
     * and scale 0.5 take (200,350) to (100,150).
     */
    public static void scaleContourToNewView(float scaleX, float scaleY, Vector2d oldLSC_Origin, Vector2d newLSC_Origin, Vector2d[] angles){
        for(Vector2d currAngle: angles){
            currAngle.subtractVoid(oldLSC_Origin);
            currAngle.multiplyScalar(scaleX, scaleY);
            currAngle.add(newLSC_Origin);
        }
    }
}
