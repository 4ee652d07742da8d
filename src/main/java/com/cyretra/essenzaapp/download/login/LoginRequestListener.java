/*
 * Reduces the Volley outcome of a login request to LoginListener calls: transport errors are
 * logged, reported to the crash reporter and forwarded with their message, while a parsed
 * LoginResult forwards its userData only when its success flag is set.
 */
package com.cyretra.essenzaapp.download.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyretra.essenzaapp.data.models.core.LoginResult;
import com.cyretra.essenzaapp.download.CrashReporter;
import com.cyretra.essenzaapp.download.Logger;

public class LoginRequestListener implements Response.ErrorListener, Response.Listener<LoginResult> {
    LoginListener listener;

    public LoginRequestListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.debug("LoginRequestListener", "Error calling device api. Message: " + error.getMessage(), error.getCause());
        CrashReporter.logMessage("Error in LoginRequestListener");
        this.listener.onError(error.getMessage());
    }

    @Override
    public void onResponse(LoginResult response) {
        if(response.success){
            listener.onSuccess(response.userData);
        }else{
            // A response that parsed but was not successful is also reported as an error, with a
            // fixed message.
            listener.onError("Login not found. Please try again.");
        }
    }
}
