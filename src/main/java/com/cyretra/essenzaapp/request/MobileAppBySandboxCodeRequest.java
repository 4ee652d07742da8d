/*
 * Fetches the mobile app payload for a sandbox code, reusing PayloadRequest for the device body,
 * the headers and MobileAppPayload parsing.
 */
package com.cyretra.essenzaapp.request;

import android.content.Context;

import com.android.volley.Response;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;

/**
 * Gets a payload from a sandbox code.
 */
public class MobileAppBySandboxCodeRequest extends PayloadRequest {

    private static final String sandboxUrl = String.format("%smobileApp/?sandboxCode=", AppConfig.apiBaseUrl);

    public MobileAppBySandboxCodeRequest(String sandboxCode, Response.Listener<MobileAppPayload> responseListener,
                                         Response.ErrorListener errorListener, Context context) {
        // The code is concatenated right after sandboxCode=, exactly as passed.
        super(sandboxUrl + sandboxCode, responseListener, errorListener, context);
    }
}
