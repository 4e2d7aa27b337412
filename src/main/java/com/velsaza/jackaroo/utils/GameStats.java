package com.velsaza.jackaroo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings and counters kept between starts: sound, scores, the new-user flag and the rate
 * prompt's state. The rate counter is the app's open count, which MyApplication bumps on each
 * start and the menu resets when it shows the prompt.
 */
public class GameStats {

    private static final String SOUND_ON = "sound_on";
    private static final String SCORE = "score";
    private static final String BEST_SCORE = "best_score";
    private static final String NEW_USER = "new_user";
    private static final String APP_OPEN_COUNT = "app_open_count";
    private static final String RATED = "rated";
    private static final String RATE_DECLINED = "rate_declined";
    private static final String RATE_LATER = "rate_later";

    private final SharedPreferences preferences;

    public GameStats(Context context) {
        // Every value lives in this one file, so renaming it starts all players over with the
        // defaults.
        preferences = context.getSharedPreferences("game_stats", Context.MODE_PRIVATE);
    }

    public boolean isSoundOn() {
        // Sound is on for a fresh install until the player turns it off.
        return preferences.getBoolean(SOUND_ON, true);
    }

    public void setSoundOn(boolean soundOn) {
        // apply writes in the background, but a read right after already sees the new value.
        preferences.edit().putBoolean(SOUND_ON, soundOn).apply();
    }

    public int getScore() {
        return preferences.getInt(SCORE, 0);
    }

    public void setScore(int score) {
        preferences.edit().putInt(SCORE, score).apply();
    }

    public int getBestScore() {
        return preferences.getInt(BEST_SCORE, 0);
    }

    public void setBestScore(int bestScore) {
        preferences.edit().putInt(BEST_SCORE, bestScore).apply();
    }

    public boolean isNewUser() {
        // True until something calls setNewUser(false).
        return preferences.getBoolean(NEW_USER, true);
    }

    public void setNewUser(boolean newUser) {
        preferences.edit().putBoolean(NEW_USER, newUser).apply();
    }

    public int getAppOpenCount() {
        return preferences.getInt(APP_OPEN_COUNT, 0);
    }

    public void setAppOpenCount(int appOpenCount) {
        preferences.edit().putInt(APP_OPEN_COUNT, appOpenCount).apply();
    }

    public int getRateCounter() {
        // The rate counter and the open count are the same stored value, so resetting one resets
        // the other.
        return getAppOpenCount();
    }

    public void setRateCounter(int rateCounter) {
        setAppOpenCount(rateCounter);
    }

    public void setRated(boolean rated) {
        preferences.edit().putBoolean(RATED, rated).apply();
    }

    public void setRateDeclined(boolean rateDeclined) {
        preferences.edit().putBoolean(RATE_DECLINED, rateDeclined).apply();
    }

    /** True once the player has rated or declined to rate. */
    public boolean isRateDialogDisabled() {
        // Either flag alone is enough to keep the prompt away.
        return preferences.getBoolean(RATED, false) || preferences.getBoolean(RATE_DECLINED, false);
    }

    public void setRateLater(boolean rateLater) {
        preferences.edit().putBoolean(RATE_LATER, rateLater).apply();
    }

    /** True once the player has asked to be reminded later: the prompt then comes less often. */
    public boolean isRateIntervalLong() {
        return preferences.getBoolean(RATE_LATER, false);
    }
}
