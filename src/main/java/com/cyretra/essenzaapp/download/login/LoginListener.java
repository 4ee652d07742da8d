/*
 * Receives a login request's outcome: a result object or an error message.
 */
package com.cyretra.essenzaapp.download.login;

public interface LoginListener {

    void onSuccess(Object o);

    void onError(String message);
}
