/*
 * Signs a single sign-on user in for this device with a POST that carries all its data in the
 * query and has no body, and parses a LoginResult.
 */
package com.cyretra.essenzaapp.request;

import android.net.Uri;

import com.android.volley.Response;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.LoginResult;

import java.util.Map;
import java.util.UUID;

/**
 * Logs a single sign-on user in on this device.
 */

public class LoginRequest extends GsonRequest<LoginResult> {

    private static final String loginUrl = String.format("%sAppLogin?essenzaUniqueId=", AppConfig.apiBaseUrl);

    public LoginRequest(String ssoUserName, UUID uniqueId, Response.Listener<LoginResult> responseListener,
                        Response.ErrorListener errorListener) {
        // Uri.encode percent-escapes the user name, so a b&c becomes a%20b%26c and cannot add
        // query parameters; the UUID needs no escaping.
        super(String.format("%s%s&ssoUserName=%s", loginUrl, uniqueId, Uri.encode(ssoUserName)), LoginResult.class, null, responseListener, errorListener);
    }

    @Override
    public int getMethod() {
        // POST
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() {
        return getSessionHeaders();
    }
}
