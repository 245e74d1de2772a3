/*
 * Static helper that writes a 4x4 identity matrix into a float array at an offset.
 */
package app.wallpaper.parallaxwallpaper.geometry;

public class MatrixUtils {

    private static final float[] scratch = new float[32];

    /**
     * Sets matrix to identity:
     * <p/>
     * <pre>
     * 1 0 0 0
     * 0 1 0 0
     * 0 0 1 0
     * 0 0 0 1
     * </pre>
     */
    public static void setIdentity(float[] m, int offset) {
        for (int i = 0; i < 16; i++) {
            m[offset + i] = 0;
        }
        // A step of 5 hits indices 0, 5, 10 and 15, which form the diagonal.
        for (int i = 0; i < 16; i += 5) {
            m[offset + i] = 1.0f;
        }
    }
}
