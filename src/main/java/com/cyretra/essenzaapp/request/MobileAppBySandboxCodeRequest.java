package com.cyretra.essenzaapp.request;

import android.content.Context;

import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;

/**
 * Gets a payload from a sandbox code.
 */
public class MobileAppBySandboxCodeRequest extends PayloadRequest {

    /**
     * The sandbox code is appended directly after "sandboxCode=".
     */
    private static final String sandboxUrl = String.format("%smobileApp/?sandboxCode=", AppConfig.apiBaseUrl);

    public MobileAppBySandboxCodeRequest(String sandboxUrl, com.android.volley.Response.Listener<MobileAppPayload> responseListener,
                                         com.android.volley.Response.ErrorListener errorListener, Context context) {
        // The parameter shadows the field, so the class name picks out the static URL prefix.
        super(MobileAppBySandboxCodeRequest.sandboxUrl + sandboxUrl, responseListener, errorListener, context);
    }
}
