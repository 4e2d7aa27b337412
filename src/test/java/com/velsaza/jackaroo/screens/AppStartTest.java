/*
 * Runs under Robolectric with native graphics. The test resolves the launcher intent to an
 * Activity class and drives the main looper to check that the menu starts after more than 2.1 s
 * and by 2.2 s. It then builds the menu from the intent the splash fired, prints its visible texts
 * and renders its window to a PNG.
 */
package com.velsaza.jackaroo.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app from the manifest's launcher activity, as the README's start command does: the
 * splash, then the menu after 2.2 s. Prints the menu's texts and writes target/menu-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherShowsSplashThenMenu() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // After 2100 ms nothing is started yet. After another 100 ms the menu must have been
        // started, so the splash delay falls between the two.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuScreenActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric records the started intent but does not launch it, so the menu activity is
        // built from it here.
        Activity menu = Robolectric.buildActivity(MenuScreenActivity.class, next).setup().get();
        View screen = menu.getWindow().getDecorView();
        System.out.println("Screen: " + menu.getClass().getSimpleName());
        printTexts(screen);
        System.out.println("PNG: " + writePng(screen, "menu-screen.png"));
    }

    private static void printTexts(View view) {
        // Only shown TextViews with some text are printed; other views are searched only when they
        // are ViewGroups.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Draws the view into target/name and returns the file. */
    static File writePng(View view, String name) throws Exception {
        // A width of 0 means the view was never laid out. Bitmap.createBitmap would throw on a 0
        // size.
        if (view.getWidth() == 0) {
            // a dialog's window is not laid out here: lay it out at its own size
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
