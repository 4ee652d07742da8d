/*
 * Base for requests that obtain a MobileAppPayload: subclasses give only the URL. This class POSTs
 * a JSON description of the device, built from the stored Context, and authenticates with the
 * current session payload. GsonRequest then parses the reply.
 */
package com.cyretra.essenzaapp.request;

import android.content.Context;

import com.android.volley.Response;
import com.cyretra.essenzaapp.data.models.core.Device;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.download.Logger;

import java.util.Map;

/**
 * Base request class for Payloads.
 */
public abstract class PayloadRequest extends GsonRequest<MobileAppPayload> {

    /**
     * Kept so that getBody can build the device description when Volley sends the request.
     */
    private Context context;

    public PayloadRequest(String url, Response.Listener<MobileAppPayload> listener,
                                          Response.ErrorListener errorListener, Context context) {
        super(url, MobileAppPayload.class, null, listener, errorListener);
        this.context = context;
        Logger.log("Vendor.PayloadRequest", String.format("In PayloadRequest. Url: %s", getUrl()));
    }

    @Override
    public int getMethod() {
        // POST
        return Method.POST;
    }

    @Override
    public byte[] getBody() {
        // Built fresh on each getBody call, so the posted device reflects its state at send time.
        String bodyString = Device.getDeviceToPostToApi(context).toJsonString();
        Logger.log("Vendor.PayloadRequest", String.format("Body for payload request: %s", bodyString));
        return bodyString.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public Map<String, String> getHeaders() {
        return getSessionHeaders();
    }
}
