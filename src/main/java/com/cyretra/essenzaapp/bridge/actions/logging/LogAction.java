package com.cyretra.essenzaapp.bridge.actions.logging;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;
import com.cyretra.essenzaapp.download.Logger;

/**
 * Writes the page's message in args[0] to the app log, tagged with the calling module's id.
 */
public class LogAction extends CordovaAction {
    @Override
    protected void perform() {
        Logger.log(TAG, String.format("pcmId %s: %s", getPluginId(), getArgs().optString(0)));
        success("Success");
    }

    private static final String TAG = "LogAction";
}
