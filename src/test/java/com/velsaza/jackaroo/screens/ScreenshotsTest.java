/*
 * Renders each screen and two dialogs through AppStartTest.writePng, on a 360 by 640 dp screen
 * with Robolectric's native graphics so real pixels are drawn, and fails on any empty file.
 */
package com.velsaza.jackaroo.screens;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velsaza.jackaroo.R;
import com.velsaza.jackaroo.models.BoardSpot;
import com.velsaza.jackaroo.models.Card;
import com.velsaza.jackaroo.models.Peg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens every screen and both dialogs with their resources and writes a PNG of each under target/
 * (the menu's comes from AppStartTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ScreenshotsTest {

    private static void shoot(View view, String name) throws Exception {
        assertTrue(AppStartTest.writePng(view, name).length() > 0);
    }

    private static void shoot(Activity activity) throws Exception {
        // The file is named after the activity class, such as EndScreenActivity.png.
        shoot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName() + ".png");
    }

    @Test
    public void everyScreenAndDialogIsDrawn() throws Exception {
        shoot(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        shoot(Robolectric.buildActivity(PlayMenuScreenActivity.class).setup().get());
        shoot(Robolectric.buildActivity(InstructionsScreenActivity.class).setup().get());
        Intent end = new Intent(RuntimeEnvironment.getApplication(), EndScreenActivity.class).putExtra("win", true);
        shoot(Robolectric.buildActivity(EndScreenActivity.class, end).setup().get());

        // Starts 2 to 6 are simulated so the menu opened next shows the rate dialog.
        for (int start = 2; start <= 6; start++) {
            RuntimeEnvironment.getApplication().onCreate();
        }
        Robolectric.buildActivity(MenuScreenActivity.class).setup();
        shoot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "rate_alert.png");

        // The player holds a seven and has two pegs out, so the deal ends on its turn.
        ActivityController<PlayOneScreenActivity> controller = Robolectric.buildActivity(PlayOneScreenActivity.class).create();
        PlayOneScreenActivity game = controller.get();
        // Only create has run, so the first card and two pegs can be set before the deal ends.
        Card seven = game.seats.get(0).getCards().get(0);
        seven.setValue(7);
        for (int i = 0; i < 2; i++) {
            Peg peg = game.pegs.get(i);
            // Pegs 0 and 1 stand on spots 10 and 20, their board spots marked occupied.
            peg.setSpot(10 + 10 * i);
            peg.setOnBoard(true);
            BoardSpot spot = game.spots.get(peg.getSpot());
            spot.setOccupied(true);
            spot.setPeg(peg);
        }
        controller.start().postCreate(null).resume().visible();
        shoot(game);
        // Tapping a peg and then the seven opens the seven's panel for the next shot.
        game.pegs.get(0).getView().performClick();
        seven.getView().performClick();
        controller.visible();
        shoot(game.getWindow().getDecorView(), "seven_panel.png");
        // Back opens the exit dialog for the last shot.
        game.onBackPressed();
        shoot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "exit_alert.png");
    }
}
