/*
 * Adds the role named in the first argument to the application's roles; when that argument is null
 * or missing, perform does nothing.
 */
package com.cyretra.essenzaapp.plugin.actions.user;

import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

public class AddUserRoleAction extends UiThreadAction {

    @Override
    public void perform() {
        if(!getArgs().isNull(0)) {
            addUserRole();
        }
    }

    private void addUserRole() {
        String role = this.getArgs().optString(0);
        Logger.info("AddUserRoleAction", String.format("In addUserRole. role: %s", role));

        getApplication().addRole(role);
    }
}
