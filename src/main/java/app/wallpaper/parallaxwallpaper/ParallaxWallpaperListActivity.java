/*
 * Shows wallpaper thumbnails in a two-column grid and opens the set-wallpaper screen for the
 * tapped item. Two shared static lists in WallpaperUtils drive it: thumbnailResIds supplies the
 * row count and images, and installedNames supplies the directory name passed as the "dirname"
 * extra. Both are read at the same position, so they must stay aligned. Both lists are cached as
 * JSON in default preferences under "offline_wp" and "dir_name". onCreate and the result of the
 * download screen (request 100) either seed that cache from the current lists or replace the lists
 * from it. Bound rows play a bounce animation whose duration depends on scroll direction.
 */
package app.wallpaper.parallaxwallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ParallaxWallpaperListActivity extends AppCompatActivity {
  WallpaperAdapter adapter;
  RecyclerView recyclerView;
  SharedPreferences prefs;

  SharedPreferences.Editor prefsEditor;


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Request code 100 is the download screen started from fb_download; the grid is rebuilt from
    // the cached JSON or, when no cache exists yet, from the in-memory lists, just as onCreate
    // does.
    switch (requestCode) {
      case 100:
        Gson gson = new Gson();
        // Keep the list of loaded wallpapers
        String resListJson = prefs.getString("offline_wp", "");
        // An empty string means nothing is cached yet, so the current static list is written out
        // as JSON (a list holding 7 and 9 is stored as "[7,9]"); otherwise the stored JSON
        // replaces the static list, so the cached copy wins.
        if (resListJson.equals("")) {
          String json = gson.toJson(WallpaperUtils.thumbnailResIds);
          prefsEditor.putString("offline_wp", json);
          prefsEditor.commit();
        } else {
          WallpaperUtils.thumbnailResIds = gson.fromJson(resListJson, new TypeToken<List<Integer>>(){}.getType());
        }


        try {
          // Keep the list of loaded wallpapers
          String dirNameJson = prefs.getString("dir_name", "");
          if (dirNameJson.equals("")) {
            // Seeding lists every entry directly under assets/wp and appends them to
            // installedNames, so this branch adds to whatever the list already holds rather than
            // replacing it.
            String [] dirNames = getAssets().list("wp");
            WallpaperUtils.installedNames.addAll(Arrays.asList(dirNames));
            String json = gson.toJson(WallpaperUtils.installedNames);
            prefsEditor.putString("dir_name", json);
            prefsEditor.commit();
          } else {
            WallpaperUtils.installedNames = gson.fromJson(dirNameJson, new TypeToken<List<String>>(){}.getType());
          }

        } catch (IOException e) {
          // A failed asset listing is only logged; the grid is still refreshed with whatever the
          // lists now contain.
          e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(R.layout.activity_wallpaper_list);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    prefsEditor = prefs.edit();
    this.recyclerView = findViewById(R.id.gridview);
    // Two columns, scrolling vertically.
    GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);

    findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        ParallaxWallpaperListActivity.this.onBackPressed();
      }
    });



    // This load must finish before the adapter is attached, because getItemCount reads
    // thumbnailResIds.
    Gson gson = new Gson();
    // Keep the list of loaded wallpapers
    String resListJson = prefs.getString("offline_wp", "");
    if (resListJson.equals("")) {
      String json = gson.toJson(WallpaperUtils.thumbnailResIds);
      prefsEditor.putString("offline_wp", json);
      prefsEditor.commit();
    } else {
      WallpaperUtils.thumbnailResIds = gson.fromJson(resListJson, new TypeToken<List<Integer>>(){}.getType());
    }

    try {
      // Keep the list of loaded wallpapers
      String dirNameJson = prefs.getString("dir_name", "");
      if (dirNameJson.equals("")) {
        String [] dirNames = getAssets().list("wp");
        WallpaperUtils.installedNames.addAll(Arrays.asList(dirNames));
        String json = gson.toJson(WallpaperUtils.installedNames);
        prefsEditor.putString("dir_name", json);
        prefsEditor.commit();
      } else {
        WallpaperUtils.installedNames = gson.fromJson(dirNameJson, new TypeToken<List<String>>(){}.getType());
      }

    } catch (IOException e) {
      e.printStackTrace();
    }

    adapter = new WallpaperAdapter();
    recyclerView.setAdapter(adapter);
    mainLayout = findViewById(R.id.ll_main);


    findViewById(R.id.fb_download).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        startActivityForResult(new Intent(ParallaxWallpaperListActivity.this, WallpaperListActivity_download.class), 100);
      }
    });
    findViewById(R.id.fb_setting).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        startActivity(new Intent(ParallaxWallpaperListActivity.this, MySettingActivity.class));
      }
    });

  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  protected class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public int getItemCount() {
      // The row count comes only from thumbnailResIds; a click indexes installedNames with the
      // same position, so that list needs at least as many entries.
      return WallpaperUtils.thumbnailResIds.size();
    }

    @Override
    public int getItemViewType(int position) {
      // There is a single view type, so every holder is a ThumbViewHolder, which the cast in
      // onBindViewHolder relies on.
      return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      ThumbViewHolder viewHolder = (ThumbViewHolder)holder;
      viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            // The click uses the position captured at bind time and passes the directory name at
            // that index as "dirname".
            ParallaxWallpaperListActivity.this.startActivity(new Intent(ParallaxWallpaperListActivity.this, ParallaxSetWallapaperActivity.class).putExtra("dirname", WallpaperUtils.installedNames.get(position)));
        }
      });
      viewHolder.thumbView.setBackgroundResource(WallpaperUtils.thumbnailResIds.get(position));

      Animation animation = null;
      // Compared with the last animated row: binding 4 after 3 plays the bounce over 1000 ms, and
      // binding 2 after 5 uses the resource's own duration. Rebinding the same position plays
      // nothing and leaves the field unchanged.
      if (position > lastAnimatedPosition) {
        animation = AnimationUtils.loadAnimation(ParallaxWallpaperListActivity.this, R.anim.bounce);
        animation.setDuration(1000);
      } else if (position < lastAnimatedPosition) {
        animation = AnimationUtils.loadAnimation(ParallaxWallpaperListActivity.this, R.anim.bounce);
      } else {
        return;
      }
      viewHolder.thumbView.startAnimation(animation);
      lastAnimatedPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_store_new, viewGroup, false);
      return new ThumbViewHolder(itemView);
    }
  }

  private class ThumbViewHolder extends RecyclerView.ViewHolder {
    private final View rootView;
    private final ImageView thumbView;

    public ThumbViewHolder(View rootView) {
      super(rootView);
      this.rootView = rootView;
      this.thumbView = rootView.findViewById(R.id.iv_thumb);

    }
  }
  RelativeLayout mainLayout;
  /**
   * Holds the position of the last row that started an animation; -1 makes the first bind,
   * position 0, count as moving down.
   */
  private int lastAnimatedPosition = -1;

}
