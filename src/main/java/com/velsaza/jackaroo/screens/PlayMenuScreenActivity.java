/*
 * Runs the play menu. It loads the same Glide background as the main menu, starts a banner ad, and
 * gives the share and advance buttons a one-time attention animation. goToGame and goToAdvance
 * both open PlayOneScreenActivity and differ only in the boolean isAdvanced extra they pass. Both
 * animation helpers write the single animation field, each replacing it in turn.
 */
package com.velsaza.jackaroo.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.velsaza.jackaroo.R;

public class PlayMenuScreenActivity extends AppCompatActivity {

    private Animation animation;
    private Button shareButton;
    private Button advanceButton ;
    private RelativeLayout contentLayout ;
    private AdView adView ;
    /**
     * Opens the game with isAdvanced true. setFlags leaves NO_ANIMATION as the only flag, so no
     * transition plays.
     */
    public void goToAdvance(View view){
        Intent intent = new Intent(this, PlayOneScreenActivity.class);
        intent.putExtra("isAdvanced",true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }
    public void goToGame(View view){
        Intent intent = new Intent(this, PlayOneScreenActivity.class);
        intent.putExtra("isAdvanced",false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_menu_screen);

        shareButton = findViewById(R.id.share);
        advanceButton = findViewById(R.id.advance);

        contentLayout = findViewById(R.id.content_main);
        // The bitmap arrives asynchronously at a requested 1000 by 1000 size. It becomes the
        // background only on API 16 and later.
        Glide
                .with(PlayMenuScreenActivity.this)
                .asBitmap()
                .load(R.drawable.background1).into(new SimpleTarget<Bitmap>(1000,1000) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentLayout.setBackground(bitmapDrawable);
                }
            }
        });

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both animations start in the same frame. animateAdvanceButton runs second, so the field
        // holds its animation until the first end callback replaces it.
        animateBombButton();
        animateAdvanceButton();


        // A default request with no extra settings is loaded into the banner after MobileAds is
        // initialised.
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    /**
     * Plays the bomb-button animation on the share button for 300 ms, then its reverse for another
     * 300 ms. The reverse is freshly loaded and has no listener, so the pair runs once and stops.
     */
    private void animateBombButton(){
        animation = AnimationUtils.loadAnimation(this, R.anim.anim_for_bomb_button);

        animation.setDuration(300);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The field is reassigned and started in one step. This way the other button's
                // callback, which writes the same field, cannot swap in the wrong animation.
                PlayMenuScreenActivity.this.animation = AnimationUtils.loadAnimation(PlayMenuScreenActivity.this, R.anim.reverse_for_bomb_button);

                PlayMenuScreenActivity.this.animation.setDuration(300);
                shareButton.startAnimation(PlayMenuScreenActivity.this.animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shareButton.startAnimation(animation);
    }

    /**
     * Runs the same forward-then-reverse sequence as animateBombButton, using the settings-button
     * animations on the advance button.
     */
    private void animateAdvanceButton(){
        animation = AnimationUtils.loadAnimation(this, R.anim.anim_for_settings_button);

        animation.setDuration(300);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PlayMenuScreenActivity.this.animation = AnimationUtils.loadAnimation(PlayMenuScreenActivity.this,
                        R.anim.reverse_for_settings_button);

                PlayMenuScreenActivity.this.animation.setDuration(300);
                advanceButton.startAnimation(PlayMenuScreenActivity.this.animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        advanceButton.startAnimation(animation);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
