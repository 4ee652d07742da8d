/*
 * Reads title, message and a refresh flag from the arguments, then asks the host to exit the
 * calling module.
 */
package com.cyretra.essenzaapp.bridge.actions.module;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

import org.apache.cordova.CordovaArgs;

public class ExitModuleAction extends UiThreadAction {
    @Override
    public void perform() {
        CordovaArgs args = getArgs();
        String title = !args.isNull(0) ? args.optString(0) : null;
        String message = !args.isNull(1) ? args.optString(1) : null;
        // Missing entries become null or false; for example, ["Done"] gives title "Done", message
        // null and no refresh.
        boolean refreshOnReturn = !args.isNull(2) ? args.optBoolean(2) : false;

        getMainActivity().exitModule(getModuleId(), title, message, refreshOnReturn);
    }
}
