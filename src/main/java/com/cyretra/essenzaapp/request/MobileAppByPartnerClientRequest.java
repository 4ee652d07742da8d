/*
 * Fetches the mobile app payload for a partner client; PayloadRequest supplies the POST of the
 * device description, the headers and the parsing.
 */
package com.cyretra.essenzaapp.request;

import android.content.Context;

import com.android.volley.Response;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;

/**
 * Gets a payload by partner client id.
 */
public class MobileAppByPartnerClientRequest extends PayloadRequest {

    private static final String mobileAppUrl = String.format("%smobileApp/?partnerClientId=", AppConfig.apiBaseUrl);

    public MobileAppByPartnerClientRequest(int partnerClientId, Response.Listener<MobileAppPayload> responseListener,
                                           Response.ErrorListener errorListener, Context context) {
        // The id is appended in decimal, so partner client 17 ends the URL with
        // partnerClientId=17.
        super(mobileAppUrl + partnerClientId, responseListener, errorListener, context);
    }
}
