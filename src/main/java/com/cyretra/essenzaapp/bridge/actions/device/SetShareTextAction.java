package com.cyretra.essenzaapp.bridge.actions.device;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;
import com.cyretra.essenzaapp.views.WebViewRegistry;

/**
 * Sets the text the share menu item shares while the calling module's page shows. It is kept as
 * that page's URL in WebViewRegistry, which MainActivity.shareApp reads; a missing text clears it,
 * so the app's default share text is used again.
 */
public class SetShareTextAction extends CordovaAction {
    @Override
    protected void perform() {
        String shareText = !getArgs().isNull(0) ? getArgs().optString(0) : null;

        WebViewRegistry.putPageUrl(getModuleId(), shareText);
        success("Success");
    }
}
