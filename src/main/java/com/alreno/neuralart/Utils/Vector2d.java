/*
 * Provides a mutable 2D float point or vector for geometry work. Some methods change this vector
 * in place (add, subtractVoid, multiplyScalar, divideScalar, normalize, setModule, setV). Others
 * leave it alone and return a new Vector2d (subtract, addReturnVector2d, the Ret variants,
 * ratioPoint, normalizeVector, getNormVector). Equality and the corner comparisons use fixed
 * tolerances instead of exact matches. The public x and y may be changed by any holder of the
 * object.
 */
package com.alreno.neuralart.Utils;

public class Vector2d {
    public float x;
    public float y;



    public Vector2d(){}
    public Vector2d (float ix,float iy)
    {
        x=ix;
        y=iy;
    }

    /**
     * Copies the components, so later changes to v do not affect the new vector.
     */
    public Vector2d(Vector2d v)
    {
        x=v.x;
        y=v.y;
    }

    public void add(Vector2d v)
    {
        x+=v.x;
        y+=v.y;
    }

    public void add(float dx,float dy)
    {
        x+=dx;
        y+=dy;
    }

    /**
     * Uses a tolerance of 10 units per axis: (0,0) and (9,9) count as equal, while (0,0) and
     * (0,10) do not.
     */
    public boolean isEqually(Vector2d iv)
    {
        return (Math.abs(x-iv.x)<10 && Math.abs(y-iv.y)<10);
    }

    /**
     * Linear interpolation from this point toward target: ratio 0 gives this point, 1 gives target
     * and 0.5 the midpoint. Writing into out avoids creating a new object.
     */
    public void ratioPoint(Vector2d target, float ratio, Vector2d out)
    {
        out.setV(
                x + (target.x - x)*ratio,
                y + (target.y - y)*ratio);
    }

    public Vector2d ratioPoint(Vector2d target, float ratio)
    {
        return new Vector2d(
                x + (target.x - x)*ratio,
                y + (target.y - y)*ratio);
    }

    public float distance( Vector2d v )
    {
        return (float)Math.sqrt( pow2(x-v.x) + pow2(y-v.y) );
    }

    public float distance(float px,float py)
    {
        return (float)Math.sqrt( pow2(x-px) + pow2(y-py) );
    }

    /**
     * Squared distance without the square root, which is enough for comparing distances.
     */
    public float sqrDistance( Vector2d v )
    {
        return pow2(x-v.x) + pow2(y-v.y);
    }

    public float sqrDistance(float px,float py)
    {
        return pow2(x-px) + pow2(y-py);
    }

    private float pow2(float iv)
    {
        return iv*iv;
    }

    public Vector2d addReturnVector2d(float dx,float dy)
    {
        return (new Vector2d(x + dx, y + dy));
    }

    public Vector2d addReturnVector2d(Vector2d v)
    {
        return (new Vector2d(x + v.x, y + v.y));
    }

    public Vector2d subtract(Vector2d v)
    {
        return (new Vector2d(x - v.x, y - v.y));
    }

    public Vector2d subtract(float dx, float dy)
    {
        return (new Vector2d(x - dx, y - dy));
    }

    /**
     * Allows a tolerance of 1: (4,4) against (5,5) gives true because 4 >= 4 on both axes.
     */
    public boolean MoreX_MoreY(Vector2d v)
    {
        return ((x >= v.x-1)&&(y >= v.y-1));
    }
    /**
     * True only if the test passes against all three points.
     */
    public boolean MoreX_MoreY(Vector2d v1,Vector2d v2,Vector2d v3)
    {
        return (MoreX_MoreY(v1)&&MoreX_MoreY(v2)&&MoreX_MoreY(v3));
    }

    public boolean MoreY_LessX(Vector2d v)
    {
        return ((x <= v.x+1)&&(y >= v.y-1));
    }

    /**
     * Returns |x/y|; when y is 0, float division gives Infinity, or NaN when x is also 0.
     */
    public float getTan()
    {
        return (Math.abs(x/y));
    }

    /**
     * Perpendicular vector of the same length: (1,0) becomes (0,1) and (0,1) becomes (-1,0).
     */
    public Vector2d getNormVector()
    {
        return new Vector2d(-y,x);
    }

    public boolean MoreY_LessX(Vector2d v1,Vector2d v2,Vector2d v3)
    {
        return (MoreY_LessX(v1)&&MoreY_LessX(v2)&&MoreY_LessX(v3));
    }

    public boolean MoreX_LessY(Vector2d v)
    {
        return ((x >= v.x-1)&&(y <= v.y+1));
    }

    public boolean MoreX_LessY(Vector2d v1,Vector2d v2, Vector2d v3)
    {
        return (MoreX_LessY(v1)&&MoreX_LessY(v2)&&MoreX_LessY(v3));
    }

    public boolean LessX_LessY(Vector2d v)
    {
        return ((x <= v.x+1)&&(y <= v.y+1));
    }

    public boolean LessX_LessY(Vector2d v1,Vector2d v2,Vector2d v3)
    {
        return (LessX_LessY(v1)&&LessX_LessY(v2)&&LessX_LessY(v3));
    }

    public void subtractVoid(Vector2d v)
    {
        x-=v.x;
        y-=v.y;
    }

    public void multiplyScalar(float scalar)
    {
        x*=scalar;
        y*=scalar;
    }

    public void multiplyScalar(float scalarX,float scalarY)
    {
        x*=scalarX;
        y*=scalarY;
    }


    public Vector2d multiplyScalarRet(float scalarX,float scalarY)
    {
        return new Vector2d(x*scalarX,y*scalarY);
    }
    public Vector2d multiplyScalarRet(float scalar)
    {
        return new Vector2d(x*scalar,y*scalar);
    }

    public void divideScalar(float scalar)
    {
        x/=scalar;
        y/=scalar;
    }

    public Vector2d divideScalarRetVec(float scalar)
    {
        return new Vector2d(this.x/scalar,this.y/scalar);
    }

    /**
     * A zero vector gives 0/0, which makes both components NaN.
     */
    public void normalize()
    {
        float l=(float)Math.sqrt(x*x+y*y);
        x/=l;
        y/=l;
    }

    /**
     * Scales the vector to length module: (3,4) with module 10 gives l = 5, then a division by
     * 0.5, giving (6,8).
     */
    public void setModule(float module)
    {
        float l=(float)Math.sqrt(x*x+y*y);
        x/=(l/module);
        y/=(l/module);
    }

    /**
     * The z part of the 3D cross product; for example (1,0) crossed with (0,1) gives 1 and with
     * (0,-1) gives -1.
     */
    public float cross(Vector2d iv) {
        return x * iv.y - iv.x * y;
    }

    public Vector2d normalizeVector()
    {
        float l=(float)Math.sqrt(x*x+y*y);
        return new Vector2d(x/l,y/l);
    }

    public float scalarMultiplie(Vector2d v){
        return x*v.x+y*v.y;
    }

    public float scalarMultiplie(float ix,float iy){
        return x*ix+y*iy;
    }

    /**
     * Squared distance to the point (ix, iy), the same value as sqrDistance.
     */
    public float lengthSQR(float ix, float iy){
        return ((x-ix)*(x-ix)+(y-iy)*(y-iy));
    }

    public float lengthSQR(Vector2d iv){
        return ((x-iv.x)*(x-iv.x)+(y-iv.y)*(y-iv.y));
    }

    public double scalarMultiplie(double ix,double iy){
        return x*ix+y*iy;
    }

    /**
     * Gives the same value as cross(v).
     */
    public float vectorMutliply(Vector2d v){
        return (x*v.y-y*v.x);
    }

    public float NormSqr(){
        return x*x+y*y;
    }

    public float Norm(){
        return (float)Math.sqrt(x*x+y*y);
    }

    /**
     * Manhattan length: (3,-4) gives 7.
     */
    public float NormModule(){
        return Math.abs(x) + Math.abs(y);
    }

    /**
     * Returns the length measured before normalizing; a zero vector becomes NaN, as in normalize.
     */
    public float normalizeAndRetLength()
    {
        float l=(float)Math.sqrt(x*x+y*y);
        x/=l;
        y/=l;
        return l;
    }

    public void setV(float ix, float iy)
    {
        x=ix;
        y=iy;
    }
    public void setV(Vector2d v)
    {
        x=v.x;
        y=v.y;
    }

}
