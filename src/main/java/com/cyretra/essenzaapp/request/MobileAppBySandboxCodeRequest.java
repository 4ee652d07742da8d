package com.cyretra.essenzaapp.request;

import android.content.Context;

import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;

/**
 * Gets a payload from a sandbox code.
 */
public class MobileAppBySandboxCodeRequest extends PayloadRequest {

    /**
     * The sandbox code is appended directly after "sandboxCode=".
     */
    private static final String sandboxUrl = String.format("%smobileApp/?sandboxCode=", "https://api.vendor.example/v1/");

    public MobileAppBySandboxCodeRequest(String sandboxUrl, com.a.a.n.b_2<MobileAppPayload> responseListener,
                                         com.a.a.n.a_2 errorListener, Context context) {
        // The parameter shadows the field, so the class name picks out the static URL prefix.
        super(MobileAppBySandboxCodeRequest.sandboxUrl + sandboxUrl, responseListener, errorListener, context);
    }
}
