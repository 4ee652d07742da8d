package com.cyretra.essenzaapp.request;

import com.cyretra.essenzaapp.data.models.core.LoginResult;

import java.util.Map;
import java.util.UUID;

/**
 * Logs a single sign-on user in on this device.
 */

public class LoginRequest extends GsonRequest<LoginResult> {

    private static final String loginUrl = String.format("%sAppLogin?essenzaUniqueId=", "https://api.vendor.example/v1/");

    public LoginRequest(String ssoUserName, UUID uniqueId, com.a.a.n.b_2<LoginResult> responseListener,
                        com.a.a.n.a_2 errorListener) {
        super(String.format("%s%s&ssoUserName=%s", loginUrl, uniqueId, ssoUserName), LoginResult.class, null, responseListener, errorListener);
    }

    @Override
    public int a() {
        // POST
        return 1;
    }

    @Override
    public Map<String, String> i() {
        return getSessionHeaders();
    }
}
