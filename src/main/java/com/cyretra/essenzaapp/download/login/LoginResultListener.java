package com.cyretra.essenzaapp.download.login;

/**
 * Login outcome callback: success, the redirect's access values, and failures as warnings.
 */
public interface LoginResultListener {

    void onSuccess(Object o);

    void onAccessInfo(String accessInfo);

    void onWarning(String message);
}
