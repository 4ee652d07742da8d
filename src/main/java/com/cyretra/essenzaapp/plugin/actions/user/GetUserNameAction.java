/*
 * Returns the current user's name directly as the action's success result.
 */
package com.cyretra.essenzaapp.plugin.actions.user;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;

public class GetUserNameAction extends CordovaAction{
    @Override
    protected void perform(){
        success(getApplication().getCurrentUser().getName());
    }
}
