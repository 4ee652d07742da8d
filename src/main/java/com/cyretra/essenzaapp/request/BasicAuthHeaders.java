package com.cyretra.essenzaapp.request;

import android.util.Base64;

import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds Basic authorization headers from the partner client's API key and phone secret.
 */
public class BasicAuthHeaders {

    /**
     * payload and its partner client must not be null; the header value is Base64 of
     * "apiKey:secret".
     */
    public static Map<String, String> createBasicAuthHeaders(MobileAppPayload payload) {
        Map<String, String> loginPassMap = new HashMap<String, String>();
        // NO_WRAP stops line breaks in long encoded values, which would break the header.
        loginPassMap.put("Authorization", "Basic " + Base64.encodeToString((payload.getPartnerClient().getAPIKey() + ":" + payload.getPartnerClient().getAPIPhoneSecret()).getBytes(), Base64.NO_WRAP));
        return loginPassMap;
    }

}
