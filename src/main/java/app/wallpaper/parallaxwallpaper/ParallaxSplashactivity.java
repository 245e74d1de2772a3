/*
 * Shows a splash video, stores a value derived from the app's signing certificates, makes sure
 * storage read and write permissions are held, and then, one second later, opens
 * ParallaxMainactivity if the network check reports a connection. onCreate builds the shared
 * handler and splashRunnable before anything can post them. postSplashDelay is reached either
 * directly from onCreate when both permissions are already held, or from
 * onRequestPermissionsResult once the user grants them. Back press cancels the pending runnable
 * and closes the screen, and the keep-screen-on flag set in onCreate is cleared again in onStop
 * and onDestroy.
 */
package app.wallpaper.parallaxwallpaper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import app.anyltic.wallp.GAnaylticTraker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ParallaxSplashactivity extends Activity {

    Handler handler;

    SharedPreferences prefs;
    Runnable splashRunnable;
    SharedPreferences.Editor prefsEditor;

    /**
     * Returns true when the splash may continue at once; below API 23 it always returns true,
     * because the request branch requires SDK_INT >= M. On API 23 and up with either permission
     * missing, it sends request code 201 and returns false, which leaves the continuation to
     * onRequestPermissionsResult.
     */
    boolean checkStoragePermissions()
    {
        int write_storage_status = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read_storage_status = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (write_storage_status != PackageManager.PERMISSION_GRANTED || read_storage_status != PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE

                    }, 201);

            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 201: {
                // grantResults follows the order of the requested array, so index 0 is write and
                // index 1 is read; the splash timer starts only when both are granted, and
                // otherwise the activity closes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    postSplashDelay();
                } else {
                    Toast.makeText(this, "Premission not granted", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }

        }
    }

    /**
     * Schedules splashRunnable on the handler after 1000 ms; both fields are assigned in onCreate,
     * so this must not be called before that point.
     */
    public void postSplashDelay() {

        handler.postDelayed(splashRunnable, 1000);
    }



    @Override
    public void onBackPressed() {

        try {
            // Removing the pending runnable stops it from launching the main screen after this
            // activity has already finished.
            handler.removeCallbacks(splashRunnable);


        } catch (Exception e) {

        }
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // set true to prevent screen off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_splash);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        VideoView videoView = findViewById(R.id.launcherVideo);
        // An android.resource URI of the form package/raw/name resolves to the raw resource
        // splash_video only while the package is app.wallpaper.parallaxwallpaper.
        videoView.setVideoURI(Uri.parse("android.resource://app.wallpaper.parallaxwallpaper/raw/splash_video"));
        videoView.start();
        handler = new Handler();
        splashRunnable = new Runnable() {

            @Override
            public void run() {

                boolean isIntrenet = NetworkChecker.getInstance(
                        getApplicationContext()).isOnline(
                        getApplicationContext());

                // When offline only a toast is shown and nothing here posts the runnable again, so
                // the screen stays on the splash until the user presses back.
                if (isIntrenet) {
                    Intent intent = new Intent(ParallaxSplashactivity.this,
                            ParallaxMainactivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please connect to internet! ",
                            Toast.LENGTH_LONG).show();

                }

            }
        };

        // Runs before the permission check, so the value is stored whether or not the permissions
        // are later granted.
        saveSignatureHash();

        if (checkStoragePermissions())
            postSplashDelay();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    // Stores the tracker value derived from each signing certificate's hash code.
    private void saveSignatureHash() {
        // A missing package or an unavailable SHA algorithm is swallowed, which leaves any earlier
        // stored value as it was.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            // Every signature writes the same key, so when there are several signing certificates
            // the result for the last one is kept.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                GAnaylticTraker traker = new GAnaylticTraker();
                // The tracker receives the signature's hashCode as a decimal string; for example,
                // -12345 becomes "-12345".
                String result = traker.gmacAnaylticTracker(this,
                        signature.hashCode() + "");
                try {
                    prefsEditor.putString("getPackagenamee", result);
                } catch (Exception e) {

                }
                // apply writes asynchronously and exists from API 11; commit is the synchronous
                // path for older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }

            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
}
