/*
 * Renders a layered parallax wallpaper with libGDX. Each image listed in a directory's info.json
 * becomes a textured plane, and device orientation shifts the planes by different amounts. Each
 * render call smooths the orientation angles, asks one LayerPositionManager2 per plane for its
 * offset, and advances the camera ease-in animation. It then rebuilds the planes if a setter or
 * resize has flagged it, and draws the planes and an optional text overlay. Three parallel lists
 * (planes, position managers, offset vectors) share indices and are refilled together. create must
 * run before render or resize, which use the camera and batch it builds.
 */
package app.wallpaper.parallaxwallpaper.core;

import app.wallpaper.parallaxwallpaper.sensor.SensorOrientationListener;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.input.RemoteInput;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

public abstract class Test3dParallax implements ApplicationListener {

    /**
     * Directory holding info.json and the layer images, prefixed with "internal:" or "external:"
     */
    private String textureDirectory;

    /**
     * Field initializers run before this body, so showhud ends up true despite its false
     * initializer.
     */
    public Test3dParallax(String directory) {
        this.textureDirectory = directory;
        showhud = true;
    }

    /**
     * Reused buffer for the provider's three angles; after updateAccelerometerData they hold
     * degrees.
     */
    float angles[] = new float[3];

    /**
     * Multiplied by 18 to give the depth of the ease-in animation: 2.5 gives 45 units, 0.7 gives
     * 12.6.
     */
    private static final float AUGMENTED_FACTOR = 2.5f;
    private static final float REDUCED_FACTOR = 0.7f;
    private boolean augmentedEffect = false;
    private Array<ModelInstance> instances = new Array<ModelInstance>();
    private boolean invertLayerSpeed = false;
    /**
     * Time of the last pause in ms; resume compares it with now to tell a short interruption (1000
     * ms or less) from a long one.
     */
    private long lastPause = 0;
    private Array<LayerPositionManager2> layerPositionManagers = new Array<LayerPositionManager2>();
    private Array<Vector3> layerPositionsVectors = new Array<Vector3>();
    private boolean paused = false;
    /**
     * Camera z found by the search in createOrUpdatePlanes; Float.MIN_VALUE marks it as not yet
     * computed and is only tested by equality.
     */
    private float perfectCamZPosition = Float.MIN_VALUE;
    /**
     * For pitchInversion and rollInversion, only the value -1 inverts; any other value counts as
     * not inverted.
     */
    private int pitchInversion = 1;
    /**
     * Roll and pitch levels scale each layer's excursion by level/10 when planes are built, so 5
     * halves it.
     */
    private int pitchlevel = 5;
    /**
     * Weight of the newest sample in the exponential smoothing of the orientation angles.
     */
    private float providerSmoothFactor = 0.35f;
    /**
     * 0 pushes each layer back by its full animation offset, 1 leaves it at its managed position;
     * see updateLayersPosition.
     */
    private float resumeProgressPercentage = 1f;
    private int rollInversion = 1;
    private int rolllevel = 5;

    private Label fpsLabel;
    private Label layerPositionsLabel;
    private PerspectiveCamera cam;

    private ModelBatch modelBatch;
    private Environment environment;
    private MyShaderProvider myShaderProvider;
    private SensorOrientationListener orientationProvider;
    // UI
    private Stage hud;

    /**
     * Starts true so the first render builds the planes; setters and resize set it again.
     */
    private boolean shouldUpdatePlanes = true;

    private boolean showhud = false;

    private boolean useBlurEffect;
    private int blurPixelRadius;
    private int blurIterations;

    /**
     * Smoothed angles in degrees: x comes from angles[2], y from angles[1], z from angles[0].
     */
    Vector3 smoothGyroData = new Vector3(0, 0, 0);

    /**
     * Milliseconds the camera animation waits before it starts moving.
     */
    private int startAnimPause = 0;

    /**
     * Start time in ms of the camera animation, or 0 when none runs; resume sets it to 1 to force
     * completion.
     */
    private long when = 0;

    /**
     * Builds a one-quad model centred on the origin in the plane at depth z, sized in world units
     * equal to the pixel size given, with the texture over the full 0..1 UV range.
     */
    private ModelInstance createPlane(float z, Texture texture, int width, int height) {
        // Create a new material
        Vector3 bottomLeft = new Vector3();
        Vector3 bottomRight = new Vector3();
        Vector3 topRight = new Vector3();
        Vector3 topLeft = new Vector3();
        Vector3 normal = new Vector3();

        Material shaderMat;
        shaderMat = new Material("materiale");

        {

            TextureAttribute textureAttribute = new TextureAttribute(TextureAttribute.Diffuse, texture);

            // Alpha blending lets the transparent parts of a layer show the layers behind it.
            shaderMat.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
            shaderMat.set(textureAttribute);

        }
        // Build the mesh
        ModelInstance plane = null;

        {

            ModelBuilder modelBuilder = new ModelBuilder();
            modelBuilder.begin();

            {
                MeshPartBuilder meshBuilder = modelBuilder.part("rect", GL20.GL_TRIANGLES,
                        VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates, shaderMat);


                // Integer division: an odd width such as 1081 spans -540 to 540.
                float x = -width / 2;
                float y = -height / 2;
                bottomLeft.set(x, y, z);
                x = width / 2;
                y = -height / 2;
                bottomRight.set(x, y, z);
                x = width / 2;
                y = height / 2;
                topRight.set(x, y, z);
                x = -width / 2;
                y = height / 2;
                topLeft.set(x, y, z);

                normal.set(0, 0, -1);

                meshBuilder.setUVRange(0, 0, 1, 1);
                meshBuilder.rect(bottomLeft, bottomRight, topRight, topLeft, normal);


            }

            Model model = modelBuilder.end();

            // The model now owns the texture, so disposing the model, as createOrUpdatePlanes and
            // dispose do, disposes the texture too.
            model.manageDisposable(texture);

            {
                plane = new ModelInstance(model);

                // The layer's depth lives in the vertex z; updateLayersPosition overwrites this
                // translation every frame.
                plane.transform.setTranslation(0, 0, 0);
            }
        }

        return plane;
    }


    /**
     * Updates the local raw and smooth accelerometer data from the orientation provider
     */
    private void updateAccelerometerData() {
        final float smoothingFactor = providerSmoothFactor;

        // With no provider set, the smoothed values keep their last state.
        if (orientationProvider != null) {

            orientationProvider.getOrientation(angles);

            // radians to degrees
            angles[0] = (float) (angles[0] * 180 / Math.PI);
            angles[1] = (float) (angles[1] * 180 / Math.PI);
            angles[2] = (float) (angles[2] * 180 / Math.PI);

            // smoothing

            smoothGyroData.x = smoothGyroData.x * (1 - smoothingFactor) + angles[2] * smoothingFactor;
            // Exponential moving average: with factor 0.35, a previous 0 and a reading of 10 give
            // 3.5, then 5.8 on the next frame with the same reading.
            smoothGyroData.y = smoothGyroData.y * (1 - smoothingFactor) + angles[1] * smoothingFactor;
            smoothGyroData.z = smoothGyroData.z * (1 - smoothingFactor) + angles[0] * smoothingFactor;

        }

    }

    /**
     * Moves each plane to the offset its LayerPositionManager2 computes from two smoothed angles,
     * then adds the animation depth offset; when width exceeds height the two angles swap roles.
     */
    private void updateLayersPosition() {
        float usedAccX;
        float usedAccY;
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            // landscape
            usedAccX = (smoothGyroData.y);
            usedAccY = (smoothGyroData.x);
        } else {
            // portrait
            usedAccX = (smoothGyroData.x);
            usedAccY = (smoothGyroData.y);
        }

        int nInstances = instances.size;
        // 45 units when augmented, 12.6 otherwise; bumpCameraPositionBack uses the same value for
        // the camera.
        float magicNumToAvoidTooMuchScaling = (augmentedEffect ? AUGMENTED_FACTOR : REDUCED_FACTOR) * 18;

        // Relies on the manager and vector lists holding at least as many entries as instances,
        // which createOrUpdatePlanes keeps by adding to all three together.
        for (int i = 0; i < nInstances; i++) {
            // deeper layers get a smaller z offset during the resume animation
            float totalScaling =
                    (magicNumToAvoidTooMuchScaling / (i + 1));

            Vector3 v = layerPositionsVectors.get(i);

            layerPositionManagers.get(i).calculateNewPosition(v, usedAccX, usedAccY, pitchInversion == -1, rollInversion == -1);

            // The depth offset is totalScaling times (1 - progress): with 12.6 and layer 1,
            // progress 0 puts the plane 6.3 units behind v.z, progress 1 puts it at v.z.
            instances.get(i).transform.setTranslation(v.x, v.y, v.z - totalScaling + totalScaling * resumeProgressPercentage);

            instances.get(i).calculateTransforms();

        }

    }

    /**
     * Moves the camera to the computed perspective position and starts the animation that brings it back.
     *
     * @param startAnimPause int, milliseconds of pause before the animation starts
     */
    public void bumpCameraPosition(int startAnimPause, boolean augmentedEffect) {
        // Ignored while an animation runs. The pause and effect size are stored even before planes
        // exist, but the animation starts only once perfectCamZPosition is known; the next
        // bumpCameraPositionBack then puts the camera 12.6 or 45 units behind it.
        if (when == 0) {
            this.startAnimPause = startAnimPause;
            this.augmentedEffect = augmentedEffect;

            if (perfectCamZPosition != Float.MIN_VALUE) {
                when = System.currentTimeMillis();
                resumeProgressPercentage = 0;
                cam.position.z = perfectCamZPosition;
            }
        }


    }

    /**
     * Progress runs from 0 to 1 over 1900 ms after startAnimPause. Example: 950 ms after the pause
     * it is 0.5, eased 0.875, so with 12.6 the camera sits 1.575 units behind perfectCamZPosition.
     */
    public void bumpCameraPositionBack() {
        if (when != 0) {
            float progress;
            long epoch = (System.currentTimeMillis()) - when;
            if (epoch > startAnimPause) {
                progress = Math.min(1, ((epoch - startAnimPause) / 1900f));
            } else {
                progress = 0;
            }

            // cubic ease-out
            float easedValue = (float) (1f - Math.pow(1f - progress, 3));
            float magicNumToAvoidTooMuchScaling = (augmentedEffect ? AUGMENTED_FACTOR : REDUCED_FACTOR) * 18;

            cam.position.z = perfectCamZPosition + magicNumToAvoidTooMuchScaling - magicNumToAvoidTooMuchScaling * easedValue;

            resumeProgressPercentage = easedValue;

            // Resetting when to 0 lets bumpCameraPosition start a new animation.
            if (progress == 1) {
                when = 0;
                resumeProgressPercentage = 1;
            }
        }
    }

    /**
     * filterKey is appended with no separator; the new fragment shader is used from the next
     * getShader call, and nothing happens before create.
     */
    public void changeShaderFilter(String filterKey) {
        if (myShaderProvider != null) {
            myShaderProvider.setNewShaderFragment("glsl/fragments" + filterKey);
        }
    }

    @Override
    public void create() {

        // On desktop, input is replaced by libGDX RemoteInput, which receives input events sent
        // from another device over the network.
        if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {

            Gdx.input = new RemoteInput();
        }

        myShaderProvider = new MyShaderProvider();
        // The custom provider lets changeShaderFilter swap the fragment shader later.
        modelBatch = new ModelBatch(myShaderProvider);


        environment = new Environment();
        // White ambient light; setLightColor changes this attribute's colour in place.
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));


        // 80 is the vertical field of view in degrees; the z of 460 does not survive the first
        // build, since render moves the camera to 1000 and the search then sets it.
        cam = new PerspectiveCamera(80, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        cam.position.set(0, 0, 460f);
        cam.lookAt(0, 0, 0);
        cam.near = 1f;
        cam.far = 15050f;

        cam.update();
        // Debug level makes the Gdx.app.debug lines in createOrUpdatePlanes visible.
        Gdx.app.setLogLevel(Application.LOG_DEBUG);

        // HUD
        BitmapFont font = new BitmapFont();


        fpsLabel = new Label("FPS: ", new Label.LabelStyle(font, Color.WHITE));
        fpsLabel.setFontScale(3f);
        fpsLabel.setPosition(20, Gdx.graphics.getHeight() / 2);

        layerPositionsLabel = new Label("", new Label.LabelStyle(font, Color.WHITE));

        layerPositionsLabel.setPosition(Gdx.graphics.getWidth() - 290, Gdx.graphics.getHeight() / 2);


        hud = new Stage();


        hud.addActor(fpsLabel);
        hud.addActor(layerPositionsLabel);
    }


    /**
     * Creates or re-creates the layer planes described by info.json in the texture directory
     */
    public void createOrUpdatePlanes() {
        // bb and the two corner vectors are reused on every pass of the camera search for the
        // first layer.
        BoundingBox bb = new BoundingBox();

        Vector3 bottomLeftP = new Vector3();
        Vector3 topRightP = new Vector3();
        // The three lists are cleared together so their indices stay aligned. As a result, the
        // size check below is always true. The old planes' models, with their textures, are
        // disposed first.
        for (ModelInstance instance : instances) {
            instance.model.dispose();
        }
        instances.clear();
        layerPositionManagers.clear();
        layerPositionsVectors.clear();

        if (instances.size == 0) {

            // Load a json file with the information needed for 3d rendering
            LayerPositionManager2 pos;
            {
                Json json = new Json();

                json.setIgnoreUnknownFields(true); // ignore unused keys

                // the json file is always named "info.json"
                FileHandle infoFile = Utils.getFile(textureDirectory, "info.json");

                // Only the layer names are read; their order sets each plane's depth and
                // excursion.
                WallpaperPOJO info = json.fromJson(WallpaperPOJO.class, infoFile);
                // With zero layers nothing is built and perfectCamZPosition keeps its previous
                // value.
                int wLayers = info.getLayerNames().length;

                // maxX, maxY, xStep and yStep are set while handling layer 0 and then reused for
                // every later layer.
                float maxX = 0;
                float maxY = 0;

                int xStep = 0;
                int yStep = 0;

                for (int i = 0; i < wLayers; i++) {
                    FileHandle layerFile = Utils.getFile(textureDirectory, info.getLayerNames()[i]);
                    Texture texture;
                    int width, height;
                    if (useBlurEffect) {

                        Pixmap pixmap = new Pixmap(layerFile);
                        width = pixmap.getWidth();
                        height = pixmap.getHeight();

                        // width and height stay the source image size, so the plane size does not
                        // depend on the blurred pixmap's size.
                        Pixmap blurMap = BlurUtils.blur(pixmap, 0, 0, width, height, 0, 0, width / 2, height / 2, blurPixelRadius, blurIterations, true);

                        texture = new Texture(blurMap);

                        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                        // OpenGL ES 2.0 samples a texture whose sides are not powers of two, as the
                        // half size mostly is, only with clamped wrapping.
                        texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);

                        blurMap.dispose();

                    } else {
                        texture = new Texture(layerFile);
                        width = texture.getWidth();
                        height = texture.getHeight();
                    }

                    // Layer i sits at z = i, one unit nearer the camera than the layer before it.
                    ModelInstance plane = createPlane(i, texture, width, height);
                    if (i == 0) {
                        // For the first layer only: move the camera towards the plane until the visible area
                        // leaves at least 100 units of excursion on both axes.
                        Vector3 backCamDir = new Vector3(0, 0, -1);
                        Vector3 backCamOrigin = new Vector3(0, 0, 0);

                        // The plane z = 0, where layer 0 lies, on which the screen corners are
                        // projected.
                        Plane p = new Plane(backCamDir, backCamOrigin);
                        plane.calculateBoundingBox(bb);
                        Vector3 bsmin = bb.min;
                        Vector3 bsmax = bb.max;

                        boolean firstIteration = true;

                        // The only exit is the break below. Each later pass moves the camera 10
                        // units toward the plane, starting from wherever render left it. Once the
                        // camera has passed the plane its rays miss it: the search then stops one
                        // step back, with the margins found there, which stay under 100 for an
                        // image under about 200 units.
                        while (true) {
                            if (!firstIteration) {
                                this.cam.translate(0, 0, -10);
                            }
                            this.cam.update();

                            // Pick rays through the bottom-left (screen y grows downward) and
                            // top-right corners give the visible rectangle's corners on that
                            // plane.
                            boolean intersection = Intersector.intersectRayPlane(this.cam.getPickRay(0, this.cam.viewportHeight), p, bottomLeftP)
                                    && Intersector.intersectRayPlane(this.cam.getPickRay(this.cam.viewportWidth, 0), p, topRightP);

                            // Margin between image edge and visible edge, the smaller of both
                            // sides: an image spanning -540..540 seen over -400..400 gives 140.
                            float maxNewsX = Math.min(Math.abs(bsmin.x - bottomLeftP.x), bsmax.x - topRightP.x);
                            float maxNewsY = Math.min(Math.abs(bsmin.y - bottomLeftP.y), bsmax.y - topRightP.y);

                            Gdx.app.debug("ITER[ORIG]", intersection + " maxXExcursion: " + maxNewsX + " maxYEscursion: " + maxNewsY);

                            if (!intersection) {
                                this.cam.translate(0, 0, 10);
                            }
                            if ((maxNewsX >= 100 && maxNewsY >= 100) || !intersection) {
                                perfectCamZPosition = this.cam.position.z;

                                // Margins are capped at 200 units.
                                maxX = Math.min(maxNewsX, 200);
                                maxY = Math.min(maxNewsY, 200);
                                Gdx.app.debug("ORIG", "cam position " + this.cam.position + " . " + this.cam.viewportHeight + " - " + this.cam.viewportWidth);
                                Gdx.app.debug("ORIG", "maxX: " + maxX + " maxY:" + maxY);
                                Gdx.app.debug("ORIG", "bottomLeft" + bottomLeftP + " - " + topRightP);
                                Gdx.app.debug("ORIG", "min" + bsmin + " - max" + bsmax);
                                Gdx.app.debug("ORIG", "roll" + rolllevel + " - max" + pitchlevel);


                                // Per-layer step of excursion: maxX 200 with 4 layers gives 50.
                                xStep = (int) (maxX / wLayers);
                                yStep = (int) (maxY / wLayers);
                                Gdx.app.debug("ORIG", "xStep" + xStep + " - yStep" + yStep);

                                break;
                            }
                            firstIteration = false;
                        }
                    }

                    instances.add(plane);

                    // Excursion is (maxX - k*xStep) * level/10, with k = i, or wLayers-1-i when
                    // inverted. With maxX 200, xStep 50, 4 layers and level 5, k = 0 gives 100 and
                    // k = 3 gives 25, so inversion gives layer 0 the smallest range.
                    pos = new LayerPositionManager2(i, (maxX - (invertLayerSpeed ? (wLayers - (i + 1)) : i) * xStep) * (rolllevel / 10f),
                            (maxY - (invertLayerSpeed ? (wLayers - (i + 1)) : i) * yStep) * (pitchlevel / 10f), plane, cam);


                    layerPositionManagers.add(pos);
                    layerPositionsVectors.add(new Vector3());
                }

            }


        }


    }

    public void enableHUD(boolean show) {
        showhud = show;
    }

    /**
     * Sets an absolute camera x, shown on the overlay as Offset; it takes effect at the next
     * cam.update.
     */
    protected void moveCameraX(int x) {
        cam.position.x = x;
    }

    @Override
    public void dispose() {
        // Disposing each model also disposes its texture, which createPlane handed to it.
        for (ModelInstance instance : instances) {
            instance.model.dispose();
        }
        modelBatch.dispose();
        hud.dispose();
        // Both labels share one font, so it is disposed once, through fpsLabel's style.
        fpsLabel.getStyle().font.dispose();
    }

    @Override
    public void pause() {
        lastPause = System.currentTimeMillis();
        paused = true;


    }

    @Override
    public void render() {
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);


        // Angles are smoothed before layers are positioned, and the animation advances before
        // cam.update so the new z reaches this frame's matrices.
        updateAccelerometerData();

        updateLayersPosition();

        bumpCameraPositionBack();
        cam.update();

        // The rebuild comes after positioning, so new planes are drawn this frame at their
        // build-time transforms; when = 0 drops any running animation, leaving the camera where
        // the search put it.
        if (shouldUpdatePlanes) {
            cam.position.z = 1000f;
            createOrUpdatePlanes();
            when = 0;
            shouldUpdatePlanes = false;
        }


        synchronized (modelBatch) {
            // Each instance gets its own begin and end, so each is flushed before the next and
            // planes are drawn in list order, layer 0 first.
            for (int i = 0; i < instances.size; i++) {
                modelBatch.begin(cam);

                modelBatch.render(instances.get(i), environment);
                modelBatch.end();

            }

        }


        // The overlay is drawn after the planes, on top of them, and its text is rebuilt on every
        // frame it is shown.
        if (showhud) {
            fpsLabel.setText(String.format("Offset: %.1f\n\nFPS: %d\n\naccX: %.1f\naccY: %.1f\naccZ: %.1f", cam.position.x, Gdx.graphics.getFramesPerSecond(), smoothGyroData.x, smoothGyroData.y, smoothGyroData.z));


            Vector3 v = new Vector3();
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < instances.size; i++) {
                ModelInstance instance = instances.get(i);
                instance.transform.getTranslation(v);

                str.append(String.format("%dx: %.2f, %dy: %.2f, %dz: %.2f", i, v.x, i, v.y, i, v.z)).append('\n');
            }

            layerPositionsLabel.setText(str.toString());


            hud.act(Gdx.graphics.getDeltaTime());

            hud.draw();


        }
    }

    @Override
    public void resize(int w, int h) {
        // Only a real size change triggers a rebuild, since the margins found by the camera search
        // depend on the viewport's shape.
        if (cam.viewportWidth != w || cam.viewportHeight != h) {
            cam.position.z = 460;

            cam.viewportHeight = h;
            cam.viewportWidth = w;

            shouldUpdatePlanes = true;

        }
    }

    @Override
    public void resume() {
        paused = false;

        long whenNow = System.currentTimeMillis();
        // A pause over 1000 ms resets smoothing and, if no animation runs, pushes layers back by
        // their full offset; a shorter one forces any animation to finish.
        if (whenNow - lastPause > 1000) {
            if (when == 0) {
                resumeProgressPercentage = 0f;
            }

            smoothGyroData.set(0, 0, 0);
        } else {
            when = 1; // non-zero so the next frame completes the camera animation
            // With when = 1 the elapsed time far exceeds startAnimPause plus 1900 ms, so the next
            // bumpCameraPositionBack reaches progress 1 and puts the camera at
            // perfectCamZPosition.
            resumeProgressPercentage = 0.99f;
        }
    }

    /**
     * Read only when planes are built, and no rebuild is requested here, so it applies from the
     * next rebuild.
     */
    public void setInvertLayerSpeed(boolean invertLayerSpeed) {
        this.invertLayerSpeed = invertLayerSpeed;
    }

    /**
     * Channels 0..255 map to 0..1 (128 gives about 0.502) and are written into the existing
     * ambient attribute; nothing happens before create.
     */
    public void setLightColor(int r, int g, int b) {
        if (environment != null) {
            ColorAttribute light = (ColorAttribute) environment.get(ColorAttribute.AmbientLight);
            light.color.r = r / 255f;
            light.color.g = g / 255f;
            light.color.b = b / 255f;
        }
    }

    /**
     * The directory needs an "internal:" or "external:" prefix; planes are rebuilt from it on the
     * next render.
     */
    public void setNewDirectory(String newDirectory) {
        this.textureDirectory = newDirectory;
        this.shouldUpdatePlanes = true;
    }

    public void setOrientationProvider(SensorOrientationListener provider) {
        this.orientationProvider = provider;
    }

    public void setPichInversion(int inversion) {
        this.pitchInversion = inversion;
    }

    /**
     * 1 uses the raw reading each frame; 0 freezes the smoothed values.
     */
    public void setProviderSmoothFactor(float smoothFactor) {
        this.providerSmoothFactor = smoothFactor;
    }

    /**
     * Used only when planes are built, and no rebuild is requested here, so new levels apply from
     * the next rebuild.
     */
    public void setRollAndPitchLevel(int roll, int pitch) {
        this.rolllevel = roll;
        this.pitchlevel = pitch;
    }

    public void setRollInversion(int inversion) {
        this.rollInversion = inversion;
    }

    /**
     * A rebuild is requested only when a value differs, so repeating the same settings does not
     * reload textures.
     */
    public void setUseBlurEffect(boolean flag, int pixelRadius, int iterations) {
        if (this.useBlurEffect != flag || pixelRadius != this.blurPixelRadius || iterations != this.blurIterations) {
            this.useBlurEffect = flag;
            this.blurPixelRadius = pixelRadius;
            this.blurIterations = iterations;
            this.shouldUpdatePlanes = true;
        }
    }

    /**
     * Shader provider whose fragment shader source can be swapped; its cache is cleared on the
     * first shader request after a swap.
     */
    public static class MyShaderProvider extends DefaultShaderProvider {

        // When set, the cached shaders are disposed and dropped so they get recreated with the new fragment shader.
        private boolean updateShader = false;

        @Override
        protected Shader createShader(Renderable renderable) {
            // Logs each shader creation at error level under the tag LOL.
            Gdx.app.error("LOL", "createShader");
            return super.createShader(renderable);


        }

        @Override
        public Shader getShader(Renderable renderable) {

            if (updateShader) {
                // shaders is the provider's cache; disposing and clearing it makes super.getShader
                // build new shaders from the updated config.
                for (Shader shader : shaders) {
                    shader.dispose();
                }
                shaders.clear();

                updateShader = false;
            }
            return super.getShader(renderable);
        }

        public void setNewShaderFragment(String shaderKey) {

            Gdx.app.error("LOL", "setNewShaderFragment" + shaderKey);
            // The file is read right away, so a missing file fails here rather than at draw time.
            config.fragmentShader = Gdx.files.internal(shaderKey).readString();

            updateShader = true;
        }
    }
}
