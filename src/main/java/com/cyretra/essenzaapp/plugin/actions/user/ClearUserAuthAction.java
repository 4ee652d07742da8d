/*
 * Logs the user out through the application and reports success only from the logout callback,
 * once logout finishes.
 */
package com.cyretra.essenzaapp.plugin.actions.user;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

public class ClearUserAuthAction extends UiThreadAction {
    @Override
    public void perform() {
        getApplication().logout(new Runnable() {
            public void run() {
                success("Success");
            }
        });
    }
}
