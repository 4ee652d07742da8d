/*
 * Sets the application's user name from the first argument without a null check, so a missing
 * argument gives an empty string from optString.
 */
package com.cyretra.essenzaapp.plugin.actions.user;

import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

public class SetUserNameAction extends UiThreadAction {

    @Override
    protected void perform() {
        String userName = this.getArgs().optString(0);
        Logger.info("SetUserNameAction", String.format("In setUserName. userName: %s", userName));

        getApplication().setUserName(userName);
    }
}
