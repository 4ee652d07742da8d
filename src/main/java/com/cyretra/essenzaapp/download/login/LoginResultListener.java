package com.cyretra.essenzaapp.download.login;

/**
 * Login outcome callback with a separate warning channel alongside success and error.
 */
public interface LoginResultListener {

    void onSuccess(Object o);

    void onError(String message);

    void onWarning(String message);
}
