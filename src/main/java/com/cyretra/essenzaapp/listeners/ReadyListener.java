package com.cyretra.essenzaapp.listeners;

/**
 * Reports when downloads are ready, or an error with its cause.
 */
public interface ReadyListener {
    void onError(String message, Throwable error);
    void onReady();
}
