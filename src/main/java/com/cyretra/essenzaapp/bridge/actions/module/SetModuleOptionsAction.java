package com.cyretra.essenzaapp.bridge.actions.module;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

import org.apache.cordova.CordovaArgs;

public class SetModuleOptionsAction extends UiThreadAction {
    @Override
    public void perform() {
        CordovaArgs args = getArgs();
        // A missing or null argument becomes null for the name and value, and false for the
        // refresh flag.
        String settingName = !args.isNull(0) ? args.optString(0) : null;
        String settingValue = !args.isNull(1) ? args.optString(1) : null;
        boolean refreshOnReturn = !args.isNull(2) ? args.optBoolean(2) : false;

        getMainActivity().updateModuleSetting(getModuleId(), settingName, settingValue, refreshOnReturn);
    }
}
