/*
 * Base class for Robolectric app tests. Before each test it starts a FundisServer on a free local
 * port and points both properties read by Servers.url at it, and it stops the server after the
 * test. Static helpers move between screens by reading the Intent that the last screen started.
 * They drive the main Looper in three ways: at once, by a fixed span of Looper time, or in short
 * real sleeps until a condition holds.
 */
package com.zalrimex.iamprogrammer.fundis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.FundisServer;

/**
 * Runs each test against its own stand-in server, and follows the app from screen to screen as a
 * user would.
 */
public abstract class AppFlow {
    FundisServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which port() reports back.
        server = new FundisServer(0);
        // Reset before every test, so a test that redirects a property to a failing path affects
        // only itself.
        System.setProperty("fundis.server", "http://127.0.0.1:" + server.port());
        System.setProperty("fundis.orders", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The screen that from started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the next pending started Intent, and building the screen from that Intent passes
        // its extras along.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early when a different screen was started.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs tasks the click posted to the main Looper, but not delayed ones; waitOut covers
        // those.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the fixed-wait Handlers of the app fire. */
    static void waitOut(int seconds) {
        // Advances the main Looper's clock, so waitOut(3) fires a postDelayed of 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for a reply of the server to arrive through the main Looper. */
    static void waitFor(Callable<Boolean> arrived) throws Exception {
        // Real sleeps are needed because replies come from a network thread. After at most 200
        // rounds of 25 ms, about five seconds, the assertion fails.
        for (int i = 0; i < 200 && !arrived.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("no reply from the stand-in server", arrived.call());
    }
}
