/*
 * Reacts to connectivity-change broadcasts. When NetworkUtil reports a connection type other than
 * 0, it tells the AppInitializer singleton that the network is available again.
 */
package com.velsaza.jackaroo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velsaza.jackaroo.core.AppInitializer;
import com.velsaza.jackaroo.utils.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int networkType = NetworkUtil.getConnectivityStatus(context);
        // 0 means no connection
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) && networkType != 0) {
            // Runs on every matching broadcast while connected, so it can be called several times
            // in a row.
            AppInitializer.getInstance().onNetworkRestored();
        }
    }
}
