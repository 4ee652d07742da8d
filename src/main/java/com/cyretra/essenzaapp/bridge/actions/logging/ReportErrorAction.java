package com.cyretra.essenzaapp.bridge.actions.logging;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;
import com.cyretra.essenzaapp.download.CrashReporter;
import com.cyretra.essenzaapp.download.Logger;

/**
 * Logs the page's error message in args[0] as an error and reports it to the crash reporter.
 */
public class ReportErrorAction extends CordovaAction {
    @Override
    protected void perform() {
        String message = String.format("pcmId %s: %s", getPluginId(), getArgs().optString(0));

        Logger.error(TAG, message);
        CrashReporter.logMessage(message);
        success("Success");
    }

    private static final String TAG = "ReportErrorAction";
}
