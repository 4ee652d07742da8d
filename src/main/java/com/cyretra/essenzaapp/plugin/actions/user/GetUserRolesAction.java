/*
 * Returns the current user's roles array, serialized to a JSON string by Gson, as the result.
 */
package com.cyretra.essenzaapp.plugin.actions.user;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;
import com.google.gson.Gson;

public class GetUserRolesAction extends CordovaAction {

    @Override
    protected void perform() {
        success(new Gson().toJson(getApplication().getCurrentUser().getRolesArray()));
    }
}
