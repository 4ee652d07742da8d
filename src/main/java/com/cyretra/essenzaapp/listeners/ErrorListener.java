package com.cyretra.essenzaapp.listeners;

/**
 * Reports an error with its cause, and reports when the error is dismissed.
 */
public interface ErrorListener {
    void onError(String message, Throwable error);
    void onDismiss();
}
