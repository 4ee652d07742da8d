/*
 * Passes argument zero as a token to PayloadRepository.loginSandbox on the UI thread. A missing
 * token becomes an empty string, and nothing is returned to the callback.
 */
package com.cyretra.essenzaapp.bridge.actions.module;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;

import org.apache.cordova.CordovaArgs;

public class SandboxAppLoginAction extends UiThreadAction {
    @Override
    protected void perform() {
        CordovaArgs args = getArgs();
        String token = args.optString(0);

        PayloadRepository.loginSandbox(token);
    }
}
