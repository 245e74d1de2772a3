/*
 * Reports whether the device has an active network that is both available and connected, through
 * one shared instance handed out by getInstance. The connected field keeps the last answer, so if
 * the lookup throws, the previous result is returned; isOnline uses its own context argument, not
 * the one stored by getInstance.
 */
package app.wallpaper.parallaxwallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {
    ConnectivityManager connectivityManager;
    boolean connected = false;
    static Context appContext;
    private static NetworkChecker instance = new NetworkChecker();

    public static NetworkChecker getInstance(Context ctx) {
        appContext = ctx;

        return instance;
    }

    public boolean isOnline(Context context) {
        try {

            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network, as in airplane mode, counts as offline.
            connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
            return connected;


        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connected;
    }
}
