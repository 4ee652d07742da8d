package com.cyretra.essenzaapp.bridge.actions.info;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;
import com.google.gson.Gson;

/**
 * Replies with the calling module, found by the module id in the action name, as a JSON object
 * string.
 */
public class GetModuleInfoAction extends CordovaAction {
    @Override
    protected void perform() {
        success(new Gson().toJson(getPartnerClientModule()));
    }
}
