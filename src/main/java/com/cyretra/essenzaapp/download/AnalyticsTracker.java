/*
 * Sends Google Analytics screen views through one lazily created shared instance. initialize must
 * run before trackScreen, because the tracker stays null until then; the tracking id comes from
 * the initial payload. Each hit carries the device's unique id in custom dimension 1 once the
 * payload is ready. If the payload was not ready during initialize, the next screen hit retries
 * setting that id.
 */
package com.cyretra.essenzaapp.download;

import android.content.Context;

import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    public AnalyticsTracker() { }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    private Tracker tracker;

    private String deviceId;
    /**
     * In the Measurement Protocol, "&cd1" is the parameter key for custom dimension 1.
     */
    private String customDimensionKey = "&cd1";

    private final String logTag = "EUID-GA";

    public void initialize(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker(PayloadRepository.getInitialPayload().getAppSettings().getGATrackingId());
        tracker.enableExceptionReporting(true);

        updateDeviceId();
    }

    public void trackScreen(String screenName) {
        sendScreen(screenName);
    }

    private void sendScreen(String screenName) {

        tracker.setScreenName(screenName);

        // Covers the case where the payload was not ready during initialize; the id is then set
        // just before this hit is sent.
        if (deviceId == null) {
            updateDeviceId();
        }

        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // screen name should be set only when the screen is first opened,
        // and then it should be reset to null
        tracker.setScreenName(null);
    }

    private void updateDeviceId() {

        if (!PayloadRepository.isPayloadReady()) {
            return;
        }

        // A missing device or unique id throws NullPointerException before the assignment, so
        // deviceId keeps its old value and a later screen hit tries again.
        try {
            deviceId = PayloadRepository.getPayload().getDevice().getEssenzaUniqueId().toString();
            tracker.set(customDimensionKey, deviceId);
            Logger.debug(logTag, deviceId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
