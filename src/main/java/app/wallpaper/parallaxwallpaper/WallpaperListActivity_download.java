/*
 * Shows the wallpapers still to be downloaded, whose names are kept as a JSON string array under
 * "download_wp" in the default shared preferences, one row each with a remote PNG thumbnail. A
 * row's button starts a DownloadTask that fetches the matching zip into a ".wallpapers" folder,
 * unzips it there with Unzipper, and on success moves the name from this list into WallpaperUtils'
 * static lists, saved as "offline_wp" and "dir_name". The wallpaperNames field is shared:
 * onCreate, the adapter constructor and each finished download replace it, and the adapter always
 * reads the current object.
 */
package app.wallpaper.parallaxwallpaper;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vaibhavlakhera.circularprogressview.CircularProgressView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class WallpaperListActivity_download extends AppCompatActivity {
    /**
     * Starts at -1 so the first bound row, position 0, counts as new and animates.
     */
    private int lastAnimatedPosition = -1;
    Gson gson;
    ArrayList<String> wallpaperNames = new ArrayList<>();
    RecyclerView gridView;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String savedJson;
    TextView emptyText;
    CircularProgressView progressView;
    Type listType;
    RelativeLayout progressLayout;
    WallpaperAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_list_download);
        gridView = findViewById(R.id.gridview);
        emptyText = findViewById(R.id.txt_notfound);
        progressView = findViewById(R.id.progressView);
        progressLayout = findViewById(R.id.rl_progressView);
        // A span count of one makes the grid a single vertical column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this,1);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridView.setLayoutManager(mLayoutManager);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        gson = new Gson();
        // The "[]" default makes a first run parse to an empty list rather than null.
        savedJson = prefs.getString("download_wp", "[]");
        listType = new TypeToken<List<String>>() {}.getType();
        wallpaperNames = gson.fromJson(savedJson, listType);
        // When offline, both the grid and the empty text are hidden and only the toast explains
        // why; the adapter below is attached either way.
        if (NetworkChecker.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            if (wallpaperNames.size() == 0) {
                gridView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();
            gridView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The adapter constructor re-reads "download_wp" into wallpaperNames, so prefs and gson
        // must already be set above.
        adapter = new WallpaperAdapter();
        gridView.setAdapter(adapter);
    }

    private class WallpaperViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private ImageView thumbnail;
        private ImageView downloadButton;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumbnail = itemView.findViewById(R.id.iv_thumb);
            downloadButton = itemView.findViewById(R.id.btn_download);
        }
    }

    protected class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected WallpaperAdapter() {
            savedJson = prefs.getString("download_wp", "[]");
            listType = new TypeToken<List<String>>() {}.getType();
            wallpaperNames = gson.fromJson(savedJson, listType);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so one constant view type is enough.
            return 1;
        }

        @Override
        public int getItemCount() {
            return wallpaperNames.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final View root = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.listitem_store_download, viewGroup, false);
            return new WallpaperViewHolder(root);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Both caches are off, so the thumbnail is fetched from the server on every bind.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.loading_thmb)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.drawable.ic_launcher);


            WallpaperViewHolder vh = (WallpaperViewHolder) holder;
            // The URL is wp_url, then the "getPackagenamee" preference, a slash, the wallpaper
            // name and ".png"; the download button's zip URL differs only in its ".zip" ending.
            Glide.with(WallpaperListActivity_download.this).load(getResources().getString(R.string.wp_url) + prefs.getString("getPackagenamee",null) + "/" + wallpaperNames.get(position) + ".png").apply(requestOptions).into(vh.thumbnail);
            // Binding a higher position than the last animated one plays the bounce for 1000 ms, a
            // lower one (scrolling back) plays it at the animation's own duration, and the same
            // position again is not animated; binds 0, 1, 2, then 1 animate all four and leave
            // lastAnimatedPosition at 1.
            if (position > lastAnimatedPosition) {
                Animation animation = AnimationUtils.loadAnimation(WallpaperListActivity_download.this, R.anim.bounce);
                animation.setDuration(1000);
                vh.itemView.startAnimation(animation);
                lastAnimatedPosition = position;
            } else if (position < lastAnimatedPosition) {
                Animation animation = AnimationUtils.loadAnimation(WallpaperListActivity_download.this, R.anim.bounce);
                vh.itemView.startAnimation(animation);
                lastAnimatedPosition = position;
            }
            vh.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From Honeycomb on, the thread pool executor lets several downloads run at
                    // once; older versions use plain execute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        new DownloadTask(getResources().getString(R.string.wp_url) + prefs.getString("getPackagenamee",null) + "/" + wallpaperNames.get(position) + ".zip", wallpaperNames.get(position)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        new DownloadTask(getResources().getString(R.string.wp_url) + prefs.getString("getPackagenamee",null) + "/" + wallpaperNames.get(position) + ".zip", wallpaperNames.get(position)).execute();

                }
            });
        }

    }

    public class DownloadTask extends AsyncTask<Void, String, Boolean> {

        String url, cacheDir;
        boolean cancelled = false;
        String wallpaperName;
        // Each download has its own archive, so one task never deletes another's.
        File zipFile;

        public DownloadTask(String url, String name) {
            this.url = url;
            // The archive folder is ".wallpapers" beside the storage directory: for a storage
            // directory ending in "/cache", files go into its parent's "/.wallpapers".
            cacheDir = new File(WallpaperUtils.getStorageDirectory(WallpaperListActivity_download.this, true).getParentFile(), ".wallpapers").getAbsolutePath();
            wallpaperName = name;
        }

        /**
         * Runs on the worker thread through doInBackground and returns whether both the download
         * and the extraction succeeded.
         */
        protected Boolean download(Void... params) {
            try {
                // Drops everything from the last dot, so ".../lotus.zip" gives ".../lotus"; a URL
                // with no dot makes lastIndexOf return -1, substring throws, and the catch returns
                // false.
                String baseUrl = url.substring(0, url.lastIndexOf('.'));
                // This local URL hides the field of the same name; this.url is still the string.
                URL url = new URL(this.url);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                File dirFile = new File(cacheDir);

                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                File baseFile = new File(baseUrl);
                String baseName = baseFile.getName();

                // Named after the last URL segment, e.g. "lotus.zip", so different wallpapers
                // never share an archive file.
                zipFile = new File(dirFile, baseName + ".zip");
                // input stream to read file - with 8k buffer, then the output stream to write
                // file; both close however the copy ends
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(zipFile)) {
                    // The body comes from url.openStream, a second connection; the connection
                    // above served only the length.
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();
                }


                // cancelled is reset in onPreExecute and set in onCancelled; when it is true,
                // extraction is skipped and the method falls through to return true.
                if (!cancelled) {

                    baseFile = new File(baseUrl);
                    // The rebuilt path names the same file as zipFile, and the trailing slash is
                    // required because Unzipper joins entry names onto the location directly.
                    return new Unzipper(cacheDir + "/" + baseFile.getName() + ".zip", cacheDir + "/").extract();

                }
            } catch (Exception e) {
                // Any failure, from a malformed URL to a write error or a bad archive, is reported
                // as false.
                return false;
            }
            return true;
        }

        /**
         * Called on the main thread from onPostExecute; the archive is deleted whatever the
         * result, since only the extracted files are kept.
         */
        protected void onDownloadFinished(Boolean result) {
            super.onPostExecute(result);
            try {
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }
            } catch (Exception e) {
            }
            try{
            // The Handler is bound to the main thread here; the 500 ms delay lets the finished
            // progress show briefly before the overlay hides.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    progressView.setProgress(0, true);
                    progressLayout.setVisibility(View.GONE);
                    
                }
            }, 500);

            // A download or unzip that failed leaves the wallpaper in the list to download.
            if (!result) {
                Toast.makeText(getApplicationContext(), "Download failed! ", Toast.LENGTH_LONG).show();
                return;
            }
            // Removes the first entry equal to the name, so its row disappears once the adapter is
            // notified below.
            wallpaperNames.remove(wallpaperName);

            Gson gson = new Gson();
            String json = gson.toJson(wallpaperNames);
            // commit writes synchronously, so the shortened list is stored before the screen
            // refreshes.
            prefsEditor.putString("download_wp", json);
            prefsEditor.commit();
            adapter.notifyDataSetChanged();

            // "3D_lotus" maps to the drawable "threed_lotus"; every other name is used as its own
            // drawable name, and a name with no such drawable gives id 0, which is still added.
            if (wallpaperName.equals("3D_lotus"))
            WallpaperUtils.thumbnailResIds.add(getResources().getIdentifier("threed_lotus", "drawable", getPackageName()));
            else
                WallpaperUtils.thumbnailResIds.add(getResources().getIdentifier(wallpaperName, "drawable", getPackageName()));
            // The whole thumbnail id list, built-in entries included, is saved as "offline_wp".
            String thumbnailsJson = gson.toJson(WallpaperUtils.thumbnailResIds);
            prefsEditor.putString("offline_wp", thumbnailsJson);
            prefsEditor.commit();

                // Each successful download appends its name, and the full list is saved as
                // "dir_name".
                WallpaperUtils.installedNames.add(wallpaperName);
                String dirNamesJson = gson.toJson(WallpaperUtils.installedNames);
                prefsEditor.putString("dir_name", dirNamesJson);
                prefsEditor.commit();

            // Re-reading replaces wallpaperNames with a freshly parsed list equal to the one just
            // saved; the adapter reads the field, so it follows the new object.
            String savedJson = prefs.getString("download_wp", "");
            listType = new TypeToken<List<String>>() {}.getType();
            wallpaperNames = gson.fromJson(savedJson, listType);
            // Same rule as onCreate's online branch: the empty text shows once no downloads
            // remain.
            if (wallpaperNames.size() == 0) {
                gridView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
        }

        protected void showProgress(String... progress) {
            super.onProgressUpdate(progress);
            // The string sent by publishProgress is parsed back into an int percentage.
            progressView.setProgress(Integer.parseInt(progress[0]), true);
        }

        protected Boolean doInBackground(Void... params) {
            return download(params);
        }

        /**
         * Runs on the main thread before the background work; it clears the flag and shows the
         * overlay at 0.
         */
        protected void onPreExecute() {
            cancelled = false;
            progressLayout.setVisibility(View.VISIBLE);
            progressView.setProgress(0, true);
            super.onPreExecute();
        }

        /**
         * onProgressUpdate and onPostExecute only hand off to showProgress and onDownloadFinished.
         */
        protected void onProgressUpdate(String... progress) {
            showProgress(progress);
        }

        protected void onPostExecute(Boolean result) {
            onDownloadFinished(result);
        }

        @Override
        protected void onCancelled() {
            try {
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }
            } catch (Exception e) {
            }
            cancelled = true;

            super.onCancelled();
        }
    }
}
