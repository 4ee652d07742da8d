/*
 * Returns the current user's data, serialized to JSON by Gson, as the success result.
 */
package com.cyretra.essenzaapp.plugin.actions.user;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;
import com.google.gson.Gson;

public class GetUserDataAction extends CordovaAction {

    @Override
    protected void perform(){
        success(new Gson().toJson(getApplication().getCurrentUser().getData()));
    }
}
