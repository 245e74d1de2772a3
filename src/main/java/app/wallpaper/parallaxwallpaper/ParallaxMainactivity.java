/*
 * Runs first-launch setup as a chain of three AsyncTasks. Each task is started from the previous
 * one's onPostExecute on the UI thread, so each step begins only after the one before it ends:
 * copy assets, then download the list, then parse it. onCreate must set the static
 * WallpaperUtils.wallpaperListUrl and wallpaperDirectory before the chain starts, because
 * JsonDownloadTask reads both. The chain ends on one of two paths, the offline branch in
 * JsonDownloadTask or the delayed runnable in JsonParseTask. Each path stops the loading
 * animation, hides its layout and enables Start. The privacy button opens a popup with policy,
 * rating and share actions.
 */
package app.wallpaper.parallaxwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.romainpiel.titanic.library.Titanic;
import com.romainpiel.titanic.library.TitanicTextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher screen. On first run it copies the bundled wallpapers from assets "wp" into a hidden
 * ".wallpapers" folder, then downloads and parses the wallpaper list. The start button stays
 * disabled until that chain finishes, storing "copydata" once the list is stored.
 */
public class ParallaxMainactivity extends Activity {


    /**
     * Filled by loadWallpaperList on a background thread and serialized in
     * JsonParseTask.onPostExecute on the UI thread. It is never cleared here.
     */
    ArrayList<String> wallpaperNames = new ArrayList<>();
    TitanicTextView loadingView;
    ImageView privacyButton;
    /**
     * Started in CopyAssetsTask.onPreExecute and cancelled at whichever point ends the setup
     * chain.
     */
    Titanic titanicAnimator;
    SharedPreferences prefs;
    /**
     * One editor is shared for the whole activity, and JsonParseTask commits through it.
     */
    SharedPreferences.Editor prefsEditor;
    RelativeLayout loadingLayout;

    /**
     * Runs on the CopyAssetsTask worker thread. Each asset folder becomes a subfolder of
     * .wallpapers, and a file that fails to copy is logged and skipped, so the rest still gets
     * copied.
     */
    private void copyAssetsToStorage() {
        File wallpaperDirectory = new File(
                WallpaperUtils.getStorageDirectory(ParallaxMainactivity.this, true).getParentFile(), ".wallpapers");
        if (!wallpaperDirectory.exists()) {
            // mkdir creates only the last path element, so the parent returned by
            // getStorageDirectory must already exist.
            wallpaperDirectory.mkdir();
        }

        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            // Lists only the direct entries of "wp". If listing fails, files stays null and
            // nothing is copied.
            files = assetManager.list("wp");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        if (files != null) {
            String[] subFiles = null;
            // Example: for entries "forest" and "bg.png", only "forest" passes the check below.
            // The empty if-branch falls through, and the else skips the name.
            for (String filename : files) {
                // only directories (names without an extension) are copied
                if (filename.indexOf(".") == -1) {
                } else {
                    continue;
                }
                File wallpaperFolder = new File(
                        WallpaperUtils.getStorageDirectory(ParallaxMainactivity.this, true).getParentFile(),
                        ".wallpapers/" + filename);
                wallpaperFolder.mkdir();
                try {
                    // Only one level is copied: every entry listed here is opened as a file below.
                    subFiles = assetManager.list("wp/" + filename);
                } catch (IOException e) {
                    Log.e("tag", "Failed to get asset file list.", e);
                }

                for (int i = 0; i < subFiles.length; i++) {

                    InputStream in = null;
                    OutputStream out = null;
                    // The two streams are closed separately in finally, so a failed open or copy
                    // still releases whichever stream was opened.
                    try {
                        in = assetManager.open("wp/" + filename + "/" + subFiles[i]);
                        File outFile = new File(
                                WallpaperUtils.getStorageDirectory(ParallaxMainactivity.this, true).getParentFile(),
                                ".wallpapers/" + filename + "/" + subFiles[i]);
                        // FileOutputStream truncates an existing file, so rerunning the setup
                        // overwrites earlier copies.
                        out = new FileOutputStream(outFile);
                        copyStream(in, out);
                    } catch (IOException e) {
                        Log.e("tag", "Failed to copy asset file: " + filename, e);
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                // NOOP
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                // NOOP
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies until read returns -1, writing only the bytes actually read. Example: a 2500-byte
     * asset is written as 1024, 1024 and 452 bytes. Neither stream is closed here; the caller
     * closes both.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Appends the "parallax_wp" value of every array entry to wallpaperNames without clearing it
     * first, so a second call adds duplicates. Any failure (missing file, bad JSON, missing key)
     * is printed and returns false, keeping the names added before it.
     */
    public boolean loadWallpaperList(String jsonPath) {
        try {
            File file = new File(jsonPath);
            FileInputStream stream = new FileInputStream(file);
            FileChannel fc = stream.getChannel();
            // Maps the whole file read-only and decodes it with the platform default charset in
            // one step.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            String jsonStr = Charset.defaultCharset().decode(bb).toString();
            // Closing after decoding is enough, because jsonStr no longer depends on the mapped
            // buffer.
            stream.close();
            // The top level must be an array of objects. Example:
            // [{"parallax_wp":"forest"},{"parallax_wp":"city"}] appends "forest" and "city".
            // getString throws when an entry lacks the key.
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject wallpaperObj = jsonArray.getJSONObject(i);
                String wallpaperName = wallpaperObj.getString("parallax_wp");
                wallpaperNames.add(wallpaperName);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly, ending the screen even while a setup task is still
        // running.
        finish();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Keeps the screen on while the setup chain runs; onStop and onRestart toggle this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);

        loadingView = findViewById(R.id.loadingview);
        loadingLayout = findViewById(R.id.rl_loadingview);
        loadingView.setTypeface(WallpaperUtils.loadTypeface(ParallaxMainactivity.this, "Satisfy-Regular.ttf"));
        titanicAnimator = new Titanic();

        prefs = PreferenceManager.getDefaultSharedPreferences(ParallaxMainactivity.this);
        // The editor is created once here and reused by JsonParseTask.
        prefsEditor = prefs.edit();

        // String concatenation turns a missing "getPackagenamee" value into the text "null". The
        // URL always ends in "/parallax_wp.json", which JsonDownloadTask uses as the local file
        // name.
        WallpaperUtils.wallpaperListUrl = getResources().getString(R.string.wp_url) + prefs.getString("getPackagenamee", null) + "/parallax_wp.json";
        // JsonDownloadTask reads the .wallpapers directory as its target directory.
        WallpaperUtils.wallpaperDirectory = new File(
                WallpaperUtils.getStorageDirectory(ParallaxMainactivity.this, true).getParentFile(),
                ".wallpapers").getAbsolutePath();

        // "copydata" is set only after a successful parse, so until then every launch disables
        // Start and reruns the whole chain.
        if (!prefs.getBoolean("copydata", false)) {
            findViewById(R.id.btn_start).setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // THREAD_POOL_EXECUTOR runs the task on the parallel pool rather than the default
                // serial executor. Below Honeycomb, execute() is the only option.
                new CopyAssetsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new CopyAssetsTask().execute();
            }

        } else {
            loadingLayout.setVisibility(View.GONE);
            findViewById(R.id.btn_start).setEnabled(true);
        }


        // Enabled either immediately (data already copied, or the list could not be fetched) or 8 s
        // after parsing ends.
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listIntent = new Intent(ParallaxMainactivity.this, ParallaxWallpaperListActivity.class);
                startActivity(listIntent);
            }
        });


        privacyButton = findViewById(R.id.btn_privacy);
        privacyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The popup is anchored to the privacy button and filled from R.menu.privacy.
                    // Any exception while building it is logged, and no menu appears.
                    PopupMenu popup = new PopupMenu(ParallaxMainactivity.this, privacyButton);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.privacy, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Intent intent;
                            if (item.getItemId() == R.id.privacy) {
                                intent = new Intent(ParallaxMainactivity.this, ParallaxPrivacyPolicyActivity.class);
                                startActivity(intent);
                            } else if (item.getItemId() == R.id.rateus) {
                                try {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    // The market URI opens this package's store listing. If
                                    // nothing handles it, startActivity throws, and the catch
                                    // shows a toast instead.
                                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "Playstore is Not Installed...!", 2).show();
                                }
                            } else if (item.getItemId() == R.id.tellfriend) {
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Take a look at:");
                                // The share text is the resource string with the package name
                                // appended directly after it.
                                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + getPackageName());
                                intent.setType("text/plain");
                                startActivity(Intent.createChooser(intent, "Share using"));

                            }


                            // Returns true for every item, so a click counts as handled even for
                            // ids not matched above.
                            return true;
                        }
                    });

                    popup.show();
                } catch (Exception e) {
                    Log.i("errr", e.getMessage());

                }
            }
        });
    }

    @Override
    protected void onStop() {
        // FLAG_KEEP_SCREEN_ON is added in onCreate and again in onRestart.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clearing the flag here lets the screen turn off while the activity is not visible.
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onCreate does not run again on restart, so the flag cleared in onStop is added back
        // here.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Downloads the wallpaper list JSON unless a local copy already exists.
    public class JsonDownloadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Copied from the static field when the task is constructed, so onCreate must set
         * wallpaperDirectory before CopyAssetsTask finishes.
         */
        String wallpaperDir;
        /**
         * Set in doInBackground and read in onPostExecute to start JsonParseTask.
         */
        String localJsonPath;

        JsonDownloadTask() {
            wallpaperDir = WallpaperUtils.wallpaperDirectory;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(Void... params) {
            // The URL always ends in "/parallax_wp.json", so wpName is "/parallax_wp.json" with
            // its slash, and localJsonPath becomes wallpaperDir + "/parallax_wp.json".
            String wpName = WallpaperUtils.wallpaperListUrl.substring(WallpaperUtils.wallpaperListUrl.lastIndexOf('/'));
            localJsonPath = wallpaperDir + wpName;
            File jsonFile = new File(localJsonPath);
            // An existing file is reused without any network access or freshness check.
            if (jsonFile.exists()) {
                return true;
            } else {
                try {
                    URL url = new URL(WallpaperUtils.wallpaperListUrl);
                    File dir = new File(wallpaperDir);
                    if (!dir.exists()) {
                        // mkdirs also creates any missing parent folders.
                        dir.mkdirs();
                    }
                    // try-with-resources closes both streams, and closing the buffered output
                    // flushes its remaining bytes to the file.
                    try (InputStream inputStream = new BufferedInputStream(url.openStream());
                         OutputStream outputStream =
                                 new BufferedOutputStream(new FileOutputStream(localJsonPath))) {
                        int data;
                        // Copies one byte per call; the buffered streams batch the underlying
                        // reads and writes.
                        while ((data = inputStream.read()) != -1) {
                            outputStream.write(data);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    // A partial copy is removed, so that the next launch fetches the list again.
                    jsonFile.delete();
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Parsing starts only when the list is on disk and the device is online, even if the
            // local JSON already existed. Otherwise a toast is shown and Start is enabled at once,
            // with "copydata" unset, so the next launch repeats the setup.
            if (success && NetworkChecker.getInstance(ParallaxMainactivity.this.getApplicationContext()).isOnline(getApplicationContext())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new JsonParseTask(localJsonPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new JsonParseTask(localJsonPath).execute();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please connect to internet! " , Toast.LENGTH_LONG).show();
                // The failure path ends the chain here, so JsonParseTask's delayed runnable never
                // runs.
                titanicAnimator.cancel();
                loadingLayout.setVisibility(View.GONE);
                findViewById(R.id.btn_start).setEnabled(true);
            }
        }

    }

    /**
     * Parses the list off the UI thread, then stores the names under "download_wp" and sets
     * "copydata". A list that can't be read is deleted instead, and neither is stored.
     */
    public class JsonParseTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Path of the downloaded list, also deleted by onPostExecute when parsing fails.
         */
        String jsonPath;

        JsonParseTask(String jsonPath) {
            this.jsonPath = jsonPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(Void... params) {

            try {
                // loadWallpaperList catches its own exceptions and returns false, so a read or
                // parse failure reaches onPostExecute as false.
                return loadWallpaperList(jsonPath);
            } catch (Exception e) {
                Log.v("Exception :", e.getMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            super.onPostExecute(loaded);

            // Example: after a successful parse of "forest" and "city", "download_wp" holds
            // ["forest","city"].
            if (loaded) {
                // The names are stored as a JSON string array.
                Gson gson = new Gson();
                String storedwp = gson.toJson(wallpaperNames);
                prefsEditor.putString("download_wp", storedwp);

                // "download_wp" is committed before "copydata" is set, so "copydata" being true
                // means the name list was already stored.
                prefsEditor.commit();
                prefsEditor.putBoolean("copydata", true);
                prefsEditor.commit();
            } else {
                // The next launch downloads the list again and repeats the setup.
                new File(jsonPath).delete();
            }

            // The Handler is created on the UI thread and posts to its looper. Start stays
            // disabled for 8000 ms after parsing ends, whether or not parsing succeeded.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    titanicAnimator.cancel();
                    loadingLayout.setVisibility(View.GONE);
                    findViewById(R.id.btn_start).setEnabled(true);
                }
            }, 8000);
        }
    }


    /**
     * First link of the setup chain. It shows the loading animation, copies the assets on a worker
     * thread, then starts JsonDownloadTask.
     */
    public class CopyAssetsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
            titanicAnimator.start(loadingView);


        }


        protected Void doInBackground(Void... params) {
            // Blocks this worker thread until every asset folder has been processed.
            copyAssetsToStorage();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The download starts only after copying ends, so .wallpapers exists before the list
            // file is written into it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new JsonDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new JsonDownloadTask().execute();
            }


        }
    }

}
