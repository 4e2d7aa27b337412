package com.velsaza.jackaroo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active connection from the ConnectivityManager.
 */
public class NetworkUtil {

    /** 0 when there is no connection, 1 on wifi, 2 on mobile data and 3 on any other network. */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network.
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // A network that is still connecting also counts as no connection.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return 0;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 3;
    }
}
