/*
 * Removes the role named in the first argument from the application's roles; with a null or
 * missing argument, perform never reaches removeUserRole.
 */
package com.cyretra.essenzaapp.plugin.actions.user;

import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

public class RemoveUserRoleAction extends UiThreadAction {

    @Override
    protected void perform() {
        if(!getArgs().isNull(0)) {
            removeUserRole();
        }
    }

    private void removeUserRole() {
        String role = this.getArgs().optString(0);
        Logger.info("RemoveUserRoleAction", String.format("In removeUserRole. role: %s", role));

        getApplication().removeRole(role);
    }
}
