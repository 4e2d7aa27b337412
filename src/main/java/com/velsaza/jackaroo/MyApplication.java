/*
 * Runs once per process start, before any activity. It starts the Facebook SDK and app-event
 * logging, and adds one to the app-open counter kept in GameStats. It then stores itself as a
 * static singleton and registers NetworkChangeReceiver for connectivity broadcasts.
 */
package com.velsaza.jackaroo;

import android.app.Application;
import android.content.IntentFilter;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.velsaza.jackaroo.utils.GameStats;
import com.velsaza.jackaroo.receivers.NetworkChangeReceiver;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null if called before the Application has been
     * created.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        GameStats gameStats = new GameStats(this);
        // Read-modify-write of the stored count: a stored 4 becomes 5 on each process start, not
        // on each activity launch.
        gameStats.setAppOpenCount(gameStats.getAppOpenCount()+1);
        instance = this;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered at runtime on the application, so broadcasts arrive only while this process
        // is alive.
        registerReceiver(new NetworkChangeReceiver(), intentFilter);
    }

}
