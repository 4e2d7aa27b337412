/*
 * Shows the animated splash image through Glide for 2200 ms and then opens the menu screen. The
 * delayed runnable is kept in a field so that onStop can cancel it and onRestart can post it again
 * with the full delay. As a result, a returning splash waits another 2200 ms before reopening the
 * menu.
 */
package com.velsaza.jackaroo.screens;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.velsaza.jackaroo.R;
import com.velsaza.jackaroo.core.AppInitializer;

public class SplashScreenActivity extends AppCompatActivity {

    private final int millisInFuture = 2200;
    /**
     * Created during field initialisation on the main thread, so the posted runnable runs on the
     * main looper.
     */
    private final Handler handler = new Handler();
    private Runnable openMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView splashImage = findViewById(R.id.splash_image);
        Glide.with(this).load(R.raw.splash).into(splashImage);

        handler.postDelayed(openMenu = new Runnable() {
            public void run() {
                Intent homeIntent = new Intent(SplashScreenActivity.this, MenuScreenActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(homeIntent);
            }
        }, millisInFuture);

        // Runs right after the menu is scheduled, so this initialisation happens while the splash
        // is showing.
        AppInitializer.getInstance().initialize();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A splash that is left during the delay opens no menu until it is shown again.
        handler.removeCallbacks(openMenu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.postDelayed(openMenu, millisInFuture);
    }

}
