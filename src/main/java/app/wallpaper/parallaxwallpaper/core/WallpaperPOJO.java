/*
 * Holds the fields of a wallpaper's info.json, which libGDX Json fills by matching keys to these
 * private field names; Test3dParallax ignores unknown keys and reads only getLayerNames.
 */
package app.wallpaper.parallaxwallpaper.core;

public class WallpaperPOJO{

    private String name;
    private String description;
    private String thumbName;
    private boolean free;
    private boolean isExternal;
    private String sku;
    /**
     * Kept apart from layerNames; the build in Test3dParallax takes the layer count from
     * layerNames' length, not from this.
     */
    private int nLayers;
    private String relativePathToMediaStorage;
    /**
     * Order matters: index 0 is the back layer, whose size fixes the camera distance and the
     * excursion range of every layer.
     */
    private String[] layerNames;

    public String getDescription() {
        return description;
    }

    public String[] getLayerNames() {
        return layerNames;
    }

    public String getName() {
        return name;
    }

    public String getRelativePathToMediaStorage() {
        return relativePathToMediaStorage;
    }

    public String getSku() {
        return sku;
    }

    public String getThumbName() {
        return thumbName;
    }

    public int getnLayers() {
        return nLayers;
    }

    /**
     * The field is isExternal, so a JSON key of that exact name fills it, while the setter is
     * setExternal.
     */
    public boolean isExternal() {
        return isExternal;
    }

    public boolean isFree() {
        return free;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExternal(boolean external) {
        isExternal = external;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setLayerNames(String[] layerNames) {
        this.layerNames = layerNames;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelativePathToMediaStorage(String relativePathToMediaStorage) {
        this.relativePathToMediaStorage = relativePathToMediaStorage;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setThumbName(String thumbName) {
        this.thumbName = thumbName;
    }

    public void setnLayers(int nLayers) {
        this.nLayers = nLayers;
    }
}
