/*
 * Maps the active network to one of three fixed texts, checking the connection before the type.
 */
package info.jalleno.std;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells how the device reaches the internet. The callers compare the two connected texts exactly.
 */
public class NetworkUtil {

    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which leaves the default below.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Kept for no network, for a network not yet connected, and for any connected type other
        // than Wi-Fi or mobile.
        String status = "Not connected to Internet";
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                status = "Wifi enabled";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                status = "Mobile data enabled";
            }
        }
        return status;
    }
}
