/*
 * Runs the app's first launch in one test: start() builds the splash activity and polls it until
 * it fires an intent. It then builds the activity that intent names and passes both screens to
 * show(). show() draws each window's decor view into a bitmap, saves it as a PNG and hands the
 * view tree to printTexts, which walks it depth first.
 */
package com.zalrimex.iamprogrammer.fundis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as on a fresh install, with Robolectric as its host: launches SlashActivity, waits
 * out the splash, opens the screen it routes to, writes a PNG of each screen to target/screens/ and
 * prints their visible texts. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SlashActivity.class).setup().get();
        show(splash, "1-splash");
        Intent routed = null;
        // Polls every 100 ms with no upper bound; getNextStartedActivity gives null until the
        // splash has started an activity, so the test waits for however long the splash takes.
        while (routed == null) {
            Thread.sleep(100);
            routed = shadowOf(splash).getNextStartedActivity();
        }
        // The target class is loaded by name and built with the routed intent itself, so it
        // receives the same extras the splash put in.
        Class<? extends Activity> screen = Class.forName(routed.getComponent().getClassName()).asSubclass(Activity.class);
        show(Robolectric.buildActivity(screen, routed).setup().get(), "2-" + screen.getSimpleName());
    }

    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the decor view as laid out by setup(); createBitmap throws if either
        // side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on the first run; its result is not checked, since the
        // folder may already exist.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        printTexts(root);
    }

    static void printTexts(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and edit fields are TextViews too; empty text falls back to the hint in
            // brackets, and a view with neither gives "[null]", which the next check drops.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.equals("[null]")) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
