package com.cyretra.essenzaapp.request;

import android.content.Context;

import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;

/**
 * Gets a payload by partner client id.
 */
public class MobileAppByPartnerClientRequest extends PayloadRequest {

    /**
     * Ends with "partnerClientId=" so the numeric id is appended directly, giving for example
     * "...mobileApp/?partnerClientId=42".
     */
    private static final String mobileAppUrl = String.format("%smobileApp/?partnerClientId=", "https://api.vendor.example/v1/");

    public MobileAppByPartnerClientRequest(int partnerClientId, com.a.a.n.b_2<MobileAppPayload> responseListener,
                                           com.a.a.n.a_2 errorListener, Context context) {
        // The request body and the POST method come from PayloadRequest.
        super(mobileAppUrl + partnerClientId, responseListener, errorListener, context);
    }
}
