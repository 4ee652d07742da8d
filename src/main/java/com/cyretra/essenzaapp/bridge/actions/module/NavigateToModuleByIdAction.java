/*
 * Passes integer argument zero to the host as a module id; a missing or non-numeric value becomes
 * 0.
 */
package com.cyretra.essenzaapp.bridge.actions.module;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

public class NavigateToModuleByIdAction extends UiThreadAction {
    @Override
    protected void perform() {
        getMainActivity().navigateToModuleById(getArgs().optInt(0));
    }
}
