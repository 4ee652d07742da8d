package com.cyretra.essenzaapp.data.models.viewmodels;

/**
 * Told when the walkthrough dialog closes.
 */
public interface IWalkthroughDialogExitListener {
    void onExit();
}
