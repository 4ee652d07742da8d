package com.cyretra.essenzaapp.bridge.actions.info;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;
import com.cyretra.essenzaapp.download.AnalyticsTracker;

/**
 * Records args[0] as an analytics screen view. Runs on the UI thread, where MainActivity also
 * tracks screens, because AnalyticsTracker is meant for one thread. A missing name is ignored.
 */
public class TrackAction extends UiThreadAction {
    @Override
    protected void perform() {
        if (!getArgs().isNull(0)) {
            AnalyticsTracker.getInstance().trackScreen(getArgs().optString(0));
        }
        success("Success");
    }
}
