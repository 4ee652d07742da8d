/*
 * Stores one key and value in the application's user data, then tells the main activity that user
 * data changed.
 */
package com.cyretra.essenzaapp.plugin.actions.user;

import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

public class SetUserDataAction extends UiThreadAction {

    @Override
    protected void perform() {
        String userKey;
        String userValue = null;

        // A null key stops the action with only a warning, and nothing is stored.
        if(getArgs().isNull(0)){
            Logger.warn("SetUserDataAction", "Error: setUserData called with a null key.");
        }
        else {
            userKey = getArgs().optString(0);
            // A null or missing value argument leaves userValue null, and null is passed on as the
            // stored value.
            if (!getArgs().isNull(1)) {
                userValue = getArgs().optString(1);
            }
            Logger.info("SetUserDataAction", String.format("In setUserData. key: %s, value: %s", userKey, userValue));

            getApplication().setUserData(userKey, userValue);
            getMainActivity().onUserDataChanged();
        }
    }
}
