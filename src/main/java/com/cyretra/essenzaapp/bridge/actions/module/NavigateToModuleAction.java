/*
 * Passes argument zero as a module alias to the host; a missing argument becomes an empty string.
 */
package com.cyretra.essenzaapp.bridge.actions.module;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

public class NavigateToModuleAction extends UiThreadAction {
    @Override
    protected void perform() {
        getMainActivity().navigateToModule(getArgs().optString(0));
    }
}
