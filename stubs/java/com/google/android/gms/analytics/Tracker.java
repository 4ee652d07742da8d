// Stand-in for Google Play services (com.google.android.gms.analytics.Tracker).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the fields it is set and logs each hit it is sent, with those fields, under the tag GAv4.
 */
public class Tracker {

    private static final String TAG = "GAv4";

    private final Map<String, String> fields = new HashMap<>();
    private Thread.UncaughtExceptionHandler previousHandler;
    private Thread.UncaughtExceptionHandler exceptionHandler;

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    /**
     * A null value removes the field.
     */
    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        Log.i(TAG, "Hit: " + hit);
    }

    /**
     * While enabled, an uncaught exception is sent as an exception hit and then passed on to the
     * handler that was there before.
     */
    public synchronized void enableExceptionReporting(boolean enable) {
        if (enable && exceptionHandler == null) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            exceptionHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    Map<String, String> hit = new HashMap<>();
                    hit.put("&t", "exception");
                    hit.put("&exd", throwable.toString());
                    hit.put("&exf", "1");
                    send(hit);
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(thread, throwable);
                    }
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        } else if (!enable && exceptionHandler != null) {
            if (Thread.getDefaultUncaughtExceptionHandler() == exceptionHandler) {
                Thread.setDefaultUncaughtExceptionHandler(previousHandler);
            }
            exceptionHandler = null;
        }
    }
}
