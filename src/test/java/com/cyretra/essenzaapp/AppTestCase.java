package com.cyretra.essenzaapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyretra.essenzaapp.common.AppConfig;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubserver.StubApiServer;

/**
 * Starts the stand-in API server once per test run, points the app at it and starts MainActivity
 * as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static StubApiServer server;

    static {
        try {
            server = StubApiServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        AppConfig.apiBaseUrl = server.baseUrl();
    }

    protected ActivityController<MainActivity> controller;

    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Ends the activity, so it no longer hears the app's events in the next test of the class. */
    @After
    public void closeApp() {
        if (controller != null) {
            controller.close();
        }
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
