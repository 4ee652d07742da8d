/*
 * Sets the application's user id from the first argument without a null check; a missing argument
 * gives an empty string from optString.
 */
package com.cyretra.essenzaapp.plugin.actions.user;

import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

public class SetUserIdAction extends UiThreadAction{
    @Override
    protected void perform() {
        String userId = this.getArgs().optString(0);
        Logger.info("SetUserIdAction", String.format("In setUserId. userId: %s", userId));

        getApplication().setUserId(userId);
    }
}
