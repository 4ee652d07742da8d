// Stand-in for Google Play services (com.google.android.gms.analytics.GoogleAnalytics).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Makes trackers; their hits are logged, not sent.
 */
public final class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
