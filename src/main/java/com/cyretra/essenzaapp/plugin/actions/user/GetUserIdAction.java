/*
 * Returns the current user's id unchanged as the action's success result.
 */
package com.cyretra.essenzaapp.plugin.actions.user;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;

public class GetUserIdAction extends CordovaAction {
    @Override
    protected void perform(){
        success(getApplication().getCurrentUser().getId());
    }
}
