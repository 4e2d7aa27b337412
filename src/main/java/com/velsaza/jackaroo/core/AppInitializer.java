package com.velsaza.jackaroo.core;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.velsaza.jackaroo.MyApplication;
import com.velsaza.jackaroo.utils.NetworkUtil;

/**
 * The app's one-time start-up that needs the network (the ads SDK). Without a connection the
 * start-up waits until the network comes back.
 */
public class AppInitializer {

    private static AppInitializer instance;

    private boolean initialized;
    private boolean pending;

    private AppInitializer() {
    }

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    /** Runs the start-up once, or leaves it pending while there is no connection. */
    public void initialize() {
        if (initialized) {
            return;
        }
        Context context = MyApplication.getInstance();
        // A status of 0 counts as no connection. The start-up is only marked pending, so
        // onNetworkRestored or onScreenShown can run it later.
        if (NetworkUtil.getConnectivityStatus(context) == 0) {
            pending = true;
            return;
        }
        MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
        // This is set only after the SDK call returns, so every later call to initialize returns
        // at once.
        initialized = true;
        pending = false;
    }

    /** Runs a start-up that waited for the network. */
    public void onNetworkRestored() {
        if (pending) {
            initialize();
        }
    }

    /** Resets the app state: the next initialize runs the start-up again. */
    public void reset() {
        // This does not undo the SDK start-up. It only lets initialize call it again.
        initialized = false;
        pending = false;
    }

    /** Runs the start-up again if it is not done. */
    public void onScreenShown() {
        if (!initialized) {
            initialize();
        }
    }
}
