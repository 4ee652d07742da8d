/*
 * Shows or hides the host's loading indicator for the calling module; the direction is fixed by
 * the constructor flag the factory picks.
 */
package com.cyretra.essenzaapp.bridge.actions.module;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

public class LoadingIndicatorAction extends UiThreadAction {
    private boolean showIndicator;

    public LoadingIndicatorAction(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    @Override
    protected void perform() {
        getMainActivity().setLoadingIndicator(getModuleId(), showIndicator);
    }
}
