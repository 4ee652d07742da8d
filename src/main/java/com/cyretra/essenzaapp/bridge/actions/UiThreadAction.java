/*
 * Runs perform through the activity's runOnUiThread instead of the calling thread, for actions
 * that touch the UI.
 */
package com.cyretra.essenzaapp.bridge.actions;

public abstract class UiThreadAction extends CordovaAction {
    @Override
    public void execute() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                perform();
            }
        });
    }
}
