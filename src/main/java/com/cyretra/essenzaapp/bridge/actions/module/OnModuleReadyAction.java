/*
 * Tells the host whether the calling module loaded successfully; a missing or null flag counts as
 * false.
 */
package com.cyretra.essenzaapp.bridge.actions.module;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

import org.apache.cordova.CordovaArgs;

public class OnModuleReadyAction extends UiThreadAction {
    @Override
    protected void perform() {
        CordovaArgs args = getArgs();
        boolean success = !args.isNull(0) ? args.optBoolean(0) : false;

        getMainActivity().onModuleReady(getModuleId(), success);
    }
}
