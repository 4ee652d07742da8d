// Stand-in for Crashlytics (com.crashlytics.android): keeps the keys and user id it is given and
// logs each reported exception with android.util.Log instead of sending it to a crash service.
package com.crashlytics.android;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.fabric.sdk.android.Kit;

/**
 * Crash-reporting kit. The keys and the user id are written along with every exception logged.
 */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    private static final Map<String, String> keys = new ConcurrentHashMap<>();
    private static volatile String userIdentifier;

    public static void setString(String key, String value) {
        // ConcurrentHashMap takes no nulls, so a null value is kept as the text "null".
        keys.put(key, String.valueOf(value));
    }

    public static void setInt(String key, int value) {
        keys.put(key, Integer.toString(value));
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception (user: " + userIdentifier + ", keys: " + keys + ")", throwable);
    }
}
