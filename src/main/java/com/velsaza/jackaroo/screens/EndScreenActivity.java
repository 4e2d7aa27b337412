/*
 * Shows the result screen after a game, driven by the "win" and "advance" extras of the launching
 * intent. onCreate loads two samples into a SoundPool through initSounds, then plays the win or
 * lose sound after a delay. It shows the current and best scores from GameStats and saves a new
 * best when the best is beaten. The buttons start a new game that keeps the advanced mode, or open
 * the menu, and Back also opens the menu. The pool is released in onPause.
 */
package com.velsaza.jackaroo.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.MobileAds;
import com.velsaza.jackaroo.R;
import com.velsaza.jackaroo.core.AppInitializer;
import com.velsaza.jackaroo.utils.GameStats;

public class EndScreenActivity extends AppCompatActivity {

    private TextView newScoreText;
    private TextView newScoreValue;
    private TextView bestScoreText;
    private TextView bestScoreValue;
    /**
     * Source of the stored score, the best score and the sound on/off setting.
     */
    private GameStats gameStats;
    private SoundPool soundPool;
    private RelativeLayout contentLayout;
    /**
     * Sample ids returned by SoundPool.load; they are valid only for the current soundPool
     * instance.
     */
    private int winSoundId;
    private int loseSoundId;

    /**
     * Volume is the music stream's current level as a fraction of its maximum, for example 6 of 15
     * gives 0.4, used for both channels. Both the volume and the sound-off check are taken when
     * this is called, not when the delayed play runs one second later; load runs asynchronously,
     * so a sample still loading at that point would not play.
     */
    private void playSound(final int soundId) {
        AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        final float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (gameStats.isSoundOn()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
                    Log.e("Test", "Played sound");
                }
            }, 1000);
        }
    }

    private void initSounds() {
        // Hardware volume keys then adjust the same music stream that playback uses and that
        // playSound reads its level from.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // At most 6 streams at once on the music stream; the last argument is the sample-rate
        // converter quality.
        soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Status 0 means the sample loaded.
                if (status == 0) {
                    Log.i("abcd", "Sound Loaded");
                } else {
                    Log.i("abcd", "Sound Error " + sampleId);
                }
            }
        });
        winSoundId = soundPool.load(this, R.raw.claps, 1);
        loseSoundId = soundPool.load(this, R.raw.fail, 1);
    }

    /**
     * The incoming extra is named "advance" and counts as true when absent; PlayOneScreenActivity
     * receives the mode as "isAdvanced".
     */
    public void goToGame(View view) {
        Intent intent;
        intent = new Intent(EndScreenActivity.this, PlayOneScreenActivity.class);
        if (!getIntent().getBooleanExtra("advance", true)) {
            intent.putExtra("isAdvanced", false);
        } else {
            intent.putExtra("isAdvanced", true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Starts the menu without finishing this screen, so this activity stays in the back stack.
     */
    public void goToMenu(View view) {
        Intent intent = new Intent(EndScreenActivity.this, MenuScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does not call super, so Back opens the menu instead of returning to the previous activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(EndScreenActivity.this, MenuScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_screen);
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        contentLayout = findViewById(R.id.content_main);

        gameStats = new GameStats(this);

        // Must run before the playSound calls below, which need soundPool and the two sample ids.
        initSounds();

        // Glide decodes the background at 1000x1000 off the UI thread and sets it on the root
        // layout when ready. Until then the layout keeps its own background, and setBackground
        // exists only from API 16, hence the version check.
        com.bumptech.glide.Glide.with(this).asBitmap().load(R.drawable.background1).into(new SimpleTarget<Bitmap>(1000, 1000) {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                BitmapDrawable drawable = new BitmapDrawable(resource);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentLayout.setBackground(drawable);
                }
            }
        });

        newScoreText = findViewById(R.id.new_score_text);
        newScoreValue = findViewById(R.id.new_score_value);
        bestScoreText = findViewById(R.id.best_score_text);
        bestScoreValue = findViewById(R.id.best_score_value);
        // In non-advanced mode all four score views are hidden, but the values below are still
        // filled in and the best score is still saved.
        if (!getIntent().getBooleanExtra("advance", true)) {
            newScoreText.setVisibility(View.GONE);
            newScoreValue.setVisibility(View.GONE);
            bestScoreText.setVisibility(View.GONE);
            bestScoreValue.setVisibility(View.GONE);
        }

        TextView messageText = findViewById(R.id.win_text);


        // Low-profile dims the system bars and fullscreen hides the status bar; setting the
        // navigation bar color needs Lollipop.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The branches differ only in sound and message. With score 120 and best 90, both views
        // show 120 and 120 is saved as the best. With score 80 and best 90, they show 80 and 90
        // and nothing is saved.
        if (getIntent().getBooleanExtra("win", false)) {
            playSound(winSoundId);
            messageText.setText(getResources().getString(R.string.you_win));
            newScoreValue.setText("" + gameStats.getScore());
            if (gameStats.getScore() > gameStats.getBestScore()) {
                bestScoreValue.setText("" + gameStats.getScore());
                gameStats.setBestScore(gameStats.getScore());
            } else {
                bestScoreValue.setText("" + gameStats.getBestScore());
            }
        } else {
            playSound(loseSoundId);
            messageText.setText(getResources().getString(R.string.you_lose));
            newScoreValue.setText("" + gameStats.getScore());
            if (gameStats.getScore() > gameStats.getBestScore()) {
                bestScoreValue.setText("" + gameStats.getScore());
                gameStats.setBestScore(gameStats.getScore());
            } else {
                bestScoreValue.setText("" + gameStats.getBestScore());
            }
        }

        // Called last, after the views, sound and scores are set up.
        AppInitializer.getInstance().onScreenShown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the pool and its loaded samples each time this screen leaves the foreground.
        if (soundPool != null) {
            soundPool.release();
        }
    }
}
