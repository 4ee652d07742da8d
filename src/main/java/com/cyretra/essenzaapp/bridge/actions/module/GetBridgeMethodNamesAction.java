/*
 * Serializes the alias list with Gson and returns it through success as a JSON array string,
 * running on the calling thread.
 */
package com.cyretra.essenzaapp.bridge.actions.module;

import com.cyretra.essenzaapp.bridge.actions.ActionAliases;
import com.cyretra.essenzaapp.bridge.actions.CordovaAction;
import com.google.gson.Gson;

public class GetBridgeMethodNamesAction extends CordovaAction {
    @Override
    protected void perform() {
        Gson gson = new Gson();
        success(gson.toJson(ActionAliases.ACTION_NAMES));
    }
}
