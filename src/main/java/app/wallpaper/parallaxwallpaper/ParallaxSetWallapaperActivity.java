/*
 * Previews one parallax wallpaper and hands it to the live wallpaper service. onCreate reads the
 * folder's info.json into layerNames and uses layer 0 as the layout background. It then hides the
 * unused overlay views and starts LayerImageLoadTask, which loads layers 1 and up into them with
 * Glide. The set button stores the folder path in "pref_wallpaper" before opening the system
 * live-wallpaper screen. The sensor updater is registered in onResume and unregistered in onPause.
 */
package app.wallpaper.parallaxwallpaper;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.wallpaper.parallaxwallpaper.core.WallpaperPOJO;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.schibsted.spain.parallaxlayerlayout.AnimatedTranslationUpdater;
import com.schibsted.spain.parallaxlayerlayout.ParallaxLayerLayout;
import com.schibsted.spain.parallaxlayerlayout.SensorTranslationUpdater;

import java.io.File;
import java.io.FileInputStream;

public class ParallaxSetWallapaperActivity extends AppCompatActivity {
    ImageView layer1View;
    ImageView layer2View;
    ImageView layer3View;
    ImageView layer4View;
    ImageView layer5View;
    /**
     * Stays empty until onCreate reads info.json. Index 0 is the background and the rest are
     * overlay layers.
     */
    String layerNames[] = new String[]{};
    /**
     * Absolute path of the chosen wallpaper folder; every layer file name is resolved against it.
     */
    String wallpaperDir = "";

    private SensorTranslationUpdater parallaxController;
    private ParallaxLayerLayout parallaxLayout;
    ImageView setWallpaperButton;
    ImageView settingsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setwallpaper);
        try {
            // wallpaperDir becomes .wallpapers/<dirname>. When info.json can't be read, the screen
            // closes with a toast, as it has no layer to show.
            wallpaperDir = new File(WallpaperUtils.getStorageDirectory(this, true).getParentFile(), ".wallpapers").getAbsolutePath() + "/" + getIntent().getExtras().getString("dirname");
            File wallpaperInfoFile = new File(wallpaperDir, "info.json");
            Gson gson = new Gson();
            // The byte array is sized from the file length and filled with a single read, then
            // decoded with the default charset.
            FileInputStream stream = new FileInputStream(wallpaperInfoFile);
            byte[] data = new byte[(int) wallpaperInfoFile.length()];
            stream.read(data);
            stream.close();
            String wallpaperInfoJSON = new String(data);
            // Gson maps the JSON into WallpaperPOJO, whose layer names become the array used for
            // the rest of the screen.
            WallpaperPOJO wallpaperInfo = gson.fromJson(wallpaperInfoJSON, WallpaperPOJO.class);
            layerNames = wallpaperInfo.getLayerNames();
            Log.i("size:", "" + layerNames.length);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Wallpaper not found! ", Toast.LENGTH_LONG).show();
            finish();
            // finish() does not stop onCreate by itself, so the return keeps the view setup below
            // from running.
            return;
        }
        layer1View = findViewById(R.id.layer_1);
        layer2View = findViewById(R.id.layer_2);
        layer3View = findViewById(R.id.layer_3);
        layer4View = findViewById(R.id.layer_4);
        layer5View = findViewById(R.id.layer_5);
        settingsButton = findViewById(R.id.btn_set_setting_btn);
        setWallpaperButton = findViewById(R.id.btn_set_wallpaper);


        // The code below needs at least one layer name.
        parallaxLayout = findViewById(R.id.parallax);

        // the first layer is the background
        File file = new File(wallpaperDir, layerNames[0]);
        final Drawable background = Drawable.createFromPath(file.getPath());

        parallaxLayout.setBackgroundDrawable(background);
        // Created here so that onResume, which runs after onCreate, has an updater to register.
        parallaxController = new SensorTranslationUpdater(this);

        // The count includes the background, so n names mean n-1 overlays. For example, 2 shows
        // only layer1View and 6 shows all five. Other counts leave the layout's default
        // visibility, and layer1View is never hidden here.
        switch (layerNames.length) {
            case 2:
                layer2View.setVisibility(View.GONE);
                layer3View.setVisibility(View.GONE);
                layer4View.setVisibility(View.GONE);
                layer5View.setVisibility(View.GONE);
                break;
            case 3:
                layer2View.setVisibility(View.VISIBLE);
                layer3View.setVisibility(View.GONE);
                layer4View.setVisibility(View.GONE);
                layer5View.setVisibility(View.GONE);

                break;
            case 4:
                layer2View.setVisibility(View.VISIBLE);
                layer3View.setVisibility(View.VISIBLE);
                layer4View.setVisibility(View.GONE);
                layer5View.setVisibility(View.GONE);
                break;
            case 5:
                layer2View.setVisibility(View.VISIBLE);
                layer3View.setVisibility(View.VISIBLE);
                layer4View.setVisibility(View.VISIBLE);
                layer5View.setVisibility(View.GONE);

                break;
            case 6:
                layer2View.setVisibility(View.VISIBLE);
                layer3View.setVisibility(View.VISIBLE);
                layer4View.setVisibility(View.VISIBLE);
                layer5View.setVisibility(View.VISIBLE);
                break;
        }


        // LayerImageLoadTask is started after visibility is set, so the layer images load into
        // views already shown or hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            new LayerImageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {

            new LayerImageLoadTask().execute();
        }
        // The layout's translation comes from this animated updater with a factor of 0.5f.
        parallaxLayout.setTranslationUpdater(new AnimatedTranslationUpdater(0.5f));

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsIntent = new Intent(ParallaxSetWallapaperActivity.this, MySettingActivity.class);
                startActivity(settingsIntent);
            }
        });

        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ParallaxSetWallapaperActivity.this);
                // The replace strips the external storage root from the path. Example: if
                // .wallpapers sits at <root>/X/.wallpapers and dirname is "forest", the stored
                // value is "external:/X/.wallpapers/forest".
                prefs.edit().putString("pref_wallpaper",
                        "external:" + new File(WallpaperUtils.getStorageDirectory(ParallaxSetWallapaperActivity.this, true).getParentFile(), ".wallpapers").getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "") + "/" + getIntent().getExtras().getString("dirname"))
                        .apply();
                try {
                    // This intent preselects WallPaperService. If no activity handles it,
                    // startActivity throws and the generic live-wallpaper chooser opens instead.
                    Intent liveWallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    liveWallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(ParallaxSetWallapaperActivity.this, WallPaperService.class));
                    startActivity(liveWallpaperIntent);
                } catch (Exception e) {
                    Intent wallpaperPicker = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    startActivity(wallpaperPicker);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Any exception from unregistering is ignored, so pausing always continues.
            parallaxController.unregisterSensorManager();
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from registering is ignored, leaving the preview without sensor input.
            parallaxController.registerSensorManager();
        } catch (Exception e) {

        }
    }

    /**
     * doInBackground does no work, so the dialog appears only between onPreExecute and
     * onPostExecute. Glide then loads the layers asynchronously after the dialog is dismissed.
     */
    public class LayerImageLoadTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ParallaxSetWallapaperActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Downloading file..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
            // immediately.
            ParallaxSetWallapaperActivity.this.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            // Both caches are skipped so Glide reads the current files from disk
                            // each time, and a file that fails to load shows the launcher icon.
                            RequestOptions requestOptions = new RequestOptions()
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .error(R.drawable.ic_launcher);
                            // layers 1..5 go into the five overlay views
                            for (int i = 1; i < layerNames.length; i++) {
                                File file = new File(wallpaperDir, layerNames[i]);
                                String filePath = file.getPath();
                                switch (i) {
                                    case 1:
                                        Glide.with(ParallaxSetWallapaperActivity.this).
                                                load(filePath).
                                                apply(requestOptions).
                                                into(layer1View);
                                        break;
                                    case 2:
                                        Glide.with(ParallaxSetWallapaperActivity.this).
                                                load(filePath).
                                                apply(requestOptions).
                                                into(layer2View);
                                        break;
                                    case 3:
                                        Glide.with(ParallaxSetWallapaperActivity.this).
                                                load(filePath).
                                                apply(requestOptions).
                                                into(layer3View);
                                        break;
                                    case 4:
                                        Glide.with(ParallaxSetWallapaperActivity.this).
                                                load(filePath).
                                                apply(requestOptions).
                                                into(layer4View);
                                        break;
                                    case 5:
                                        Glide.with(ParallaxSetWallapaperActivity.this).
                                                load(filePath).
                                                apply(requestOptions).
                                                into(layer5View);

                                        break;
                                }
                            }
                        }
                    }
            );
        }
    }
}
