/*
 * Starts an SSO login on the host. The identifier comes from argument zero and is null when
 * missing; the type comes from argument one and defaults to "saml" when missing or null.
 */
package com.cyretra.essenzaapp.bridge.actions.module;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

import org.apache.cordova.CordovaArgs;

public class StartMonitoringSsoAction extends UiThreadAction {
    @Override
    public void perform() {
        CordovaArgs args = getArgs();
        String identifier = !args.isNull(0) ? args.optString(0) : null;
        String type = !args.isNull(1) ? args.optString(1) : "saml";

        getMainActivity().startSsoLogin(identifier, type);
    }
}
