/*
 * Mutable four-float vector whose components are kept in a protected array that subclasses access
 * directly.
 */
package app.wallpaper.parallaxwallpaper.geometry;

public class Vector4 {
    /**
     * getValues returns this array itself, so a caller that writes into it changes the vector.
     */
    protected float[] values = {0f, 0f, 0f, 0f};

    public Vector4() {
        values[0] = 0;
        values[1] = 0;
        values[2] = 0;
        values[3] = 0;
    }

    public void setX(float value) {
        values[0] = value;
    }

    /**
     * Copies the four components, so later changes to q do not affect this vector.
     */
    public void set(Vector4 q) {
        values[0] = q.values[0];
        values[1] = q.values[1];
        values[2] = q.values[2];
        values[3] = q.values[3];
    }

    public void setY(float value) {
        values[1] = value;
    }

    public float[] getValues() {
        return values;
    }

    public float getX() {
        return values[0];
    }

    public void setZ(float value) {
        values[2] = value;
    }

    public float getY() {
        return values[1];
    }

    public void setW(float value) {
        values[3] = value;
    }

    public float getZ() {
        return values[2];
    }

    /**
     * Stores the value unchanged, exactly as setW does; any negation is left to the caller.
     */
    public void setWInverse(float value) {
        values[3] = value;
    }

    public float getW() {
        return values[3];
    }

    public float getWComponent() {
        return values[3];
    }

    @Override
    public String toString() {
        return "X:" + values[0] + " Y:" + values[1] + " Z:" + values[2] + " W:" + values[3];
    }
}
