/*
 * Runs the main menu. It paints a Glide-loaded background, shows the saved score and a sound
 * toggle backed by GameStats, and loads a banner ad. Its buttons open the play menu, the
 * instructions, a share sheet or a rating dialog. onCreate wires everything in order, and the
 * SoundPool it builds there is released again in onStop. Before the rating dialog appears it
 * resets the stored counter and flags, and its buttons record which choice was made.
 */
package com.velsaza.jackaroo.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.velsaza.jackaroo.R;
import com.velsaza.jackaroo.utils.GameStats;

public class MenuScreenActivity extends AppCompatActivity {

    private SoundPool soundPool;
    private GameStats settings;
    private LinearLayout soundPanel ;
    private ImageView soundImage ;
    private Animation settingsAnimation ;
    private TextView scoreText ;
    private RelativeLayout contentLayout ;
    private AdView adView ;


    /**
     * Bound to a view click. setFlags replaces any flags on the intent, leaving NO_ANIMATION as
     * the only one, so the play menu opens without a transition.
     */
    public void goToGame(View view) {
        Intent gameIntent = new Intent(MenuScreenActivity.this, PlayMenuScreenActivity.class);
        gameIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(gameIntent);
    }

    public void goToInstructions(View view) {
        Intent instructionIntent = new Intent(MenuScreenActivity.this, InstructionsScreenActivity.class);
        instructionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(instructionIntent);
    }


    /**
     * Back sends the user to the home screen instead of finishing this activity, so the menu stays
     * on its task. NEW_TASK is needed to start the home activity from here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_screen);

        contentLayout = findViewById(R.id.content_main);
        // Glide decodes background1 at a requested 1000 by 1000 size and hands the bitmap back
        // here asynchronously. The layout background is set only on API 16 and later, where
        // View.setBackground exists.
        Glide
                .with(MenuScreenActivity.this)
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

        settings = new GameStats(this);
        soundPanel = findViewById(R.id.sound_panel);
        soundImage = findViewById(R.id.sound_image);

        // The icon is chosen from the stored flag so it matches the saved sound state on every
        // launch.
        if (settings.isSoundOn()) {
            soundImage.setBackgroundResource(R.drawable.sound_on);
        } else {
            soundImage.setBackgroundResource(R.drawable.sound_off);
        }

        soundPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reads the stored flag again rather than caching it, so the flag and
                // the icon flip together: on becomes off with the off icon, and off becomes on.
                if (settings.isSoundOn()) {
                    settings.setSoundOn(false);
                    soundImage.setBackgroundResource(R.drawable.sound_off);
                } else {
                    settings.setSoundOn(true);
                    soundImage.setBackgroundResource(R.drawable.sound_on);
                }
            }
        });

        setupSettingsAnimation();

        // Dims the system bars, paints the navigation bar black on Lollipop and later, and hides
        // the status bar for a full-screen menu.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setupSound();


        // Ask for a rating every 6th count, or every 10th once the longer interval is set
        if (!(settings.isRateDialogDisabled())) {
            // A counter of zero never shows the dialog, even though 0 % 6 is 0. With the short
            // interval, a counter of 12 shows it and 13 does not. With the long interval, 20 shows
            // it and 12 does not.
            if (!(settings.isRateIntervalLong())) {
                if (settings.getRateCounter() > 0) {
                    if (settings.getRateCounter() % 6 == 0) {
                        showRateDialog();
                    }
                }
            } else {
                if (settings.getRateCounter() > 0) {
                    if (settings.getRateCounter() % 10 == 0) {
                        showRateDialog();
                    }
                }
            }
        }


        scoreText = findViewById(R.id.score_text);
        // Prepending an empty string turns the int score into text. Passing the int itself to
        // setText would be read as a string resource id.
        scoreText.setText("" + settings.getScore());


        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

        // The ad view is looked up after MobileAds is initialised, and a default request with no
        // extra settings is loaded into it.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Releases the pool created by setupSound in onCreate; after this it can play nothing.
        soundPool.release();
    }

    private void setupSettingsAnimation() {
        settingsAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_for_settings_button);

        settingsAnimation.setDuration(300);

        settingsAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                settingsAnimation = AnimationUtils.loadAnimation(MenuScreenActivity.this,
                        R.anim.reverse_for_settings_button);

                settingsAnimation.setDuration(300);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        settingsAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_for_settings_button);
        settingsAnimation.setDuration(300);
        settingsAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                settingsAnimation = AnimationUtils.loadAnimation(MenuScreenActivity.this,
                        R.anim.reverse_for_settings_button);

                settingsAnimation.setDuration(300);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    private void setupSound() {
        // Volume keys on this screen change the music stream, which is the same stream the pool
        // plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Up to six sounds can play at once on the music stream. The last argument is the
        // sample-rate quality, which has no effect.
        soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                if (sampleId == 2) {
                    Log.i("abcd", "Sound Loaded");
                } else {
                    Log.i("abcd", "Sound Error " + sampleId);
                }
            }
        });

        // Loading is asynchronous, and the listener above is called when it finishes. The returned
        // sound id is not kept.
        soundPool.load(this, R.raw.menu_sound, 1);
    }


    /**
     * Opens the system chooser with a plain-text message and a link to the game's store page. The
     * subject is left empty.
     */
    public void shareIt(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "العب جاكارو \n" + "https://play.google.com/store/apps/details?id=com.example.jackaroo");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }


    private void showRateDialog() {

        // State is reset before the dialog shows, so the counter restarts from zero. Only the
        // button the user presses sets one flag back to true.
        settings.setRateCounter(0);
        settings.setRated(false);
        settings.setRateDeclined(false);
        settings.setRateLater(false);

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(MenuScreenActivity.this);
        // The second argument, false, means the custom rate_alert layout is not wrapped in a
        // scroll view.
        dialogBuilder.customView(R.layout.rate_alert,false);
        final MaterialDialog dialog = dialogBuilder.build();

        final Button yesBtn = dialog.getCustomView().findViewById(R.id.yes_button);
        Button noBtn = dialog.getCustomView().findViewById(R.id.no_button);
        Button laterBtn = dialog.getCustomView().findViewById(R.id.later_button);


        yesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                settings.setRated(true);
                // The market scheme opens the store app. If no activity handles it, the
                // ActivityNotFoundException branch sends the same package id to the store's web
                // page instead.
                final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

                // NO_HISTORY keeps the store screen out of the back stack. NEW_DOCUMENT together
                // with MULTIPLE_TASK opens it as a separate task.
                rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(rateAppIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                dialog.dismiss();
            }
        });

        noBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setRateDeclined(true);
                dialog.dismiss();
            }
        });

        laterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setRateLater(true);
                dialog.dismiss();
            }
        });
        dialog.show();


    }
}
