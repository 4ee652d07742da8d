package com.cyretra.essenzaapp.request;

import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.LoginResult;

import java.util.Map;
import java.util.UUID;

/**
 * Logs a single sign-on user in on this device.
 */

public class LoginRequest extends GsonRequest<LoginResult> {

    private static final String loginUrl = String.format("%sAppLogin?essenzaUniqueId=", AppConfig.apiBaseUrl);

    public LoginRequest(String ssoUserName, UUID uniqueId, com.android.volley.Response.Listener<LoginResult> responseListener,
                        com.android.volley.Response.ErrorListener errorListener) {
        super(String.format("%s%s&ssoUserName=%s", loginUrl, uniqueId, android.net.Uri.encode(ssoUserName)), LoginResult.class, null, responseListener, errorListener);
    }

    @Override
    public int getMethod() {
        // POST
        return 1;
    }

    @Override
    public Map<String, String> getHeaders() {
        return getSessionHeaders();
    }
}
