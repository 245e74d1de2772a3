/*
 * Converts device tilt into a translation for one parallax layer: each tilt axis is clamped and
 * mapped linearly onto a symmetric offset range, and the layer index becomes the depth.
 */
package app.wallpaper.parallaxwallpaper.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector3;

public class LayerPositionManager2 {

    private int planeIndex;
    private float maxXExcursionPerEdge, maxYExcursionPerEdge;
    private final ModelInstance layer;
    private Camera cam;

    public LayerPositionManager2(int planeIndex, float maxXExcursionPerEdge, float maxYExcursionPerEdge, ModelInstance layer, Camera cam) {
        this.planeIndex = planeIndex;
        this.maxXExcursionPerEdge = maxXExcursionPerEdge;
        this.maxYExcursionPerEdge = maxYExcursionPerEdge;
        this.layer = layer;
        this.cam = cam;
        Gdx.app.debug("POSITION[" + planeIndex + "]", "maxX" + maxXExcursionPerEdge + " - maxY " + maxYExcursionPerEdge);
    }

    private float calculateNewPlaneX(float xTilt, boolean inverted) {
        int invertVal = inverted ? 1 : -1;
        // Tilt from -60 to 60 maps to -max to +max and is clamped beyond that; with inverted
        // false, xTilt 30 gives 0.25 and an offset of -0.5 * max.
        return maxXExcursionPerEdge * 2 * Math.min(1, Math.max(0, ((xTilt * invertVal) + 60) / 120)) - maxXExcursionPerEdge;
    }

    private float calculateNewPlaneY(float yTilt, boolean inverted) {
        int invertVal = inverted ? 1 : -1;
        // The same mapping, over a tilt span of -50 to 50.
        return maxYExcursionPerEdge * 2 * Math.min(1, Math.max(0, ((yTilt * invertVal) + 50) / 100)) - maxYExcursionPerEdge;
    }

    private float calculateNewPlaneZ() {
        return planeIndex;
    }

    /**
     * The flags come in the order invertY, then invertX.
     */
    public void calculateNewPosition(Vector3 translateVector, float xTilt, float yTilt, boolean invertY, boolean invertX) {
        translateVector.x = calculateNewPlaneX(xTilt, invertX);
        translateVector.y = calculateNewPlaneY(yTilt, invertY);
        translateVector.z = calculateNewPlaneZ();
    }
}
