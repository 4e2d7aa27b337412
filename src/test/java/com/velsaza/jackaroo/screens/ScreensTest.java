/*
 * Checks the app's other screens by opening each activity with Robolectric's setup, clicking its
 * views or calling its handlers, and reading the next started intent or the shown dialogs. App
 * starts are simulated by calling the application's onCreate again before opening a new menu, so
 * values stored through GameStats carry from one start to the next within a test. The rate prompt
 * tests note the shown-dialog count before each start to tell whether that start added a dialog.
 * The last tests drive the splash screen's lifecycle and the network state through Robolectric
 * shadows.
 */
package com.velsaza.jackaroo.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velsaza.jackaroo.R;
import com.velsaza.jackaroo.core.AppInitializer;
import com.velsaza.jackaroo.utils.GameStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

/**
 * The menu, instructions, play menu and end screens, and the start-up waiting for the network,
 * each run as a player would: views clicked, the next screen read from the started intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so any start-up dialog is
        // already shown when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The app starts again (MyApplication counts the start) and shows the menu. */
    private MenuScreenActivity restart() {
        RuntimeEnvironment.getApplication().onCreate();
        return open(MenuScreenActivity.class, null);
    }

    /** The rate dialog the menu showed at this start, or null. */
    private Dialog rateDialog(int dialogsBefore) {
        // A dialog counts only if the shown list grew past the size taken before the start;
        // otherwise the latest dialog belongs to an earlier start and null is returned.
        return ShadowDialog.getShownDialogs().size() > dialogsBefore ? ShadowDialog.getLatestDialog() : null;
    }

    private Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so the next call sees a later one
        // or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuSoundToggleIsKeptOnTheNextStart() {
        MenuScreenActivity menu = open(MenuScreenActivity.class, null);
        View icon = menu.findViewById(R.id.sound_image);
        // Icons are compared by the drawable resource their background was created from.
        assertEquals(R.drawable.sound_on, shadowOf(icon.getBackground()).getCreatedFromResId());
        menu.findViewById(R.id.sound_panel).performClick();
        assertEquals(R.drawable.sound_off, shadowOf(icon.getBackground()).getCreatedFromResId());

        // The new menu after a restart must show the off icon, and the stored setting must be off.
        View iconNextStart = restart().findViewById(R.id.sound_image);
        assertEquals(R.drawable.sound_off, shadowOf(iconNextStart.getBackground()).getCreatedFromResId());
        assertFalse(new GameStats(app).isSoundOn());
    }

    @Test
    public void ratePromptComesOnTheSixthStartThenTheTenthAfterLaterAndNeverAfterNo() {
        // The test's application start is the first; starts 2 to 5 show no prompt.
        open(MenuScreenActivity.class, null);
        for (int start = 2; start <= 5; start++) {
            int shown = ShadowDialog.getShownDialogs().size();
            restart();
            assertEquals(null, rateDialog(shown));
        }
        int shown = ShadowDialog.getShownDialogs().size();
        // This restart is the sixth start, which must show the prompt; Later closes it.
        restart();
        Dialog dialog = rateDialog(shown);
        dialog.findViewById(R.id.later_button).performClick();
        assertFalse(dialog.isShowing());

        // After Later, only the tenth further start shows the prompt again.
        for (int start = 1; start <= 10; start++) {
            shown = ShadowDialog.getShownDialogs().size();
            restart();
            assertEquals("start " + start + " after Later", start == 10, rateDialog(shown) != null);
        }
        // No on that prompt; 20 more starts then add no dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_button).performClick();
        shown = ShadowDialog.getShownDialogs().size();
        for (int start = 1; start <= 20; start++) {
            restart();
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ratePromptYesOpensTheStoreAndEndsThePrompts() {
        MenuScreenActivity menu = open(MenuScreenActivity.class, null);
        // Five restarts after the first open reach the sixth start, whose prompt is answered Yes.
        for (int start = 2; start <= 6; start++) {
            menu = restart();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        Intent store = started(menu);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velsaza.jackaroo", store.getDataString());

        int shown = ShadowDialog.getShownDialogs().size();
        // Six more starts after Yes add no dialog.
        for (int start = 1; start <= 6; start++) {
            restart();
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shareOffersAChooserOfPlainTextWithTheStoreLink() {
        MenuScreenActivity menu = open(MenuScreenActivity.class, null);
        menu.findViewById(R.id.share).performClick();
        Intent chooser = started(menu);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser as EXTRA_INTENT; only its type and the store
        // link in its text are checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void instructionsPageThroughAndTheLastPageLeadsBackToTheMenu() {
        InstructionsScreenActivity instructions = open(InstructionsScreenActivity.class, null);
        ViewFlipper flipper = instructions.findViewById(R.id.view_flipper);
        Button next = instructions.findViewById(R.id.next_button);
        Button previous = instructions.findViewById(R.id.pre_button);
        // The previous button is dim on the first page and white on a later one.
        int dim = app.getResources().getColor(R.color.dimText);
        assertEquals(dim, previous.getCurrentTextColor());

        next.performClick();
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(Color.WHITE, previous.getCurrentTextColor());
        previous.performClick();
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(dim, previous.getCurrentTextColor());

        // On the last child of the flipper the next button reads back, and nothing has been
        // started until it is clicked.
        while (flipper.getDisplayedChild() < flipper.getChildCount() - 1) {
            next.performClick();
        }
        assertEquals(app.getString(R.string.back), next.getText().toString());
        assertEquals(null, started(instructions));
        next.performClick();
        assertEquals(MenuScreenActivity.class.getName(), started(instructions).getComponent().getClassName());
    }

    @Test
    public void playMenuButtonsOpenTheGameInTheirMode() {
        PlayMenuScreenActivity playMenu = open(PlayMenuScreenActivity.class, null);
        // The button with id share starts the normal game and advance the advanced one; each
        // intent is then opened to read the screen's advanced field.
        playMenu.findViewById(R.id.share).performClick();
        Intent normal = started(playMenu);
        playMenu.findViewById(R.id.advance).performClick();
        Intent advanced = started(playMenu);

        assertEquals(PlayOneScreenActivity.class.getName(), normal.getComponent().getClassName());
        assertFalse(open(PlayOneScreenActivity.class, normal).advanced);
        assertTrue(open(PlayOneScreenActivity.class, advanced).advanced);
    }

    private EndScreenActivity endScreen(boolean win, boolean advance) {
        Intent intent = new Intent(app, EndScreenActivity.class);
        intent.putExtra("win", win);
        intent.putExtra("advance", advance);
        return open(EndScreenActivity.class, intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void endScreenShowsTheResultAndKeepsTheBestScoreUnlessBeaten() {
        GameStats stats = new GameStats(app);
        // Best 30 with score 50: the win shows 50 for both; score 20 after a loss shows 20 but
        // keeps 50 as best, also in GameStats.
        stats.setBestScore(30);
        stats.setScore(50);
        EndScreenActivity won = endScreen(true, true);
        assertEquals(app.getString(R.string.you_win), text(won, R.id.win_text));
        assertEquals("50", text(won, R.id.new_score_value));
        assertEquals("50", text(won, R.id.best_score_value));

        stats.setScore(20);
        EndScreenActivity lost = endScreen(false, true);
        assertEquals(app.getString(R.string.you_lose), text(lost, R.id.win_text));
        assertEquals("20", text(lost, R.id.new_score_value));
        assertEquals("50", text(lost, R.id.best_score_value));
        assertEquals(50, stats.getBestScore());
    }

    @Test
    public void endScreenPlaysAgainInTheSameModeOrGoesToTheMenu() {
        EndScreenActivity normal = endScreen(false, false);
        // In the normal mode the new score value is hidden.
        assertEquals(View.GONE, normal.findViewById(R.id.new_score_value).getVisibility());
        // The handlers are called directly with a null view rather than through a click.
        normal.goToGame(null);
        Intent again = started(normal);
        assertEquals(PlayOneScreenActivity.class.getName(), again.getComponent().getClassName());
        // The default given is the opposite of the expected value, so a missing extra fails.
        assertFalse(again.getBooleanExtra("isAdvanced", true));
        EndScreenActivity advanced = endScreen(true, true);
        advanced.goToGame(null);
        assertTrue(started(advanced).getBooleanExtra("isAdvanced", false));
        normal.goToMenu(null);
        assertEquals(MenuScreenActivity.class.getName(), started(normal).getComponent().getClassName());
    }

    @Test
    public void splashLeftDuringItsDelayOpensTheMenuOnlyOnceItIsBack() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Paused and stopped after 1 s; 3 s more while stopped must start nothing.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        splash.pause().stop();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertNull(started(splash.get()));
        // After coming back, 2.2 s more is enough for the menu to be started.
        splash.restart().resume();
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        assertEquals(MenuScreenActivity.class.getName(), started(splash.get()).getComponent().getClassName());
    }

    @Test
    public void startUpWaitsForTheNetworkAndRunsWhenItComesBack() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The initializer is reset so start-up can run again, and the log is cleared so only new
        // MobileAds entries count.
        AppInitializer.getInstance().reset();
        ShadowLog.clear();
        open(SplashScreenActivity.class, null);
        assertTrue(ShadowLog.getLogsForTag("MobileAds").isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network plus the connectivity broadcast must give exactly one
        // MobileAds log entry once the looper has run.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowLog.getLogsForTag("MobileAds").size());
    }
}
