/*
 * Wraps a public 16-float array, which the constructor sets to the identity through MatrixUtils at
 * offset 0.
 */
package app.wallpaper.parallaxwallpaper.geometry;

/**
 * A 4x4 matrix stored as 16 floats in the layout SensorManager uses; it starts as the identity.
 */
public class Matrix4 {

    public float[] values = new float[16];

    public Matrix4() {
        MatrixUtils.setIdentity(values, 0);
    }
}
