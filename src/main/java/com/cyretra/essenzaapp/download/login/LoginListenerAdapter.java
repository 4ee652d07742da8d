/*
 * Bridges the request-level LoginListener to a LoginResultListener, passing success results
 * straight through and turning every error message into a warning.
 */
package com.cyretra.essenzaapp.download.login;

public class LoginListenerAdapter implements LoginListener {

    private LoginResultListener listener;

    public LoginListenerAdapter(LoginResultListener loginResultListener) {
        this.listener = loginResultListener;
    }

    @Override
    public void onSuccess(Object o) {
        listener.onSuccess(o);
    }

    @Override
    public void onError(String message) {
        // Request failures surface through onWarning.
        this.listener.onWarning(message);
    }
}
