/*
 * Registers a notification token for a device with a POST that carries all its data in the query,
 * and parses the returned Device.
 */
package com.cyretra.essenzaapp.request;

import com.android.volley.Response;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.Device;
import com.cyretra.essenzaapp.download.Logger;

import java.util.Map;

/**
 * Request for setting the notification device token for a device.
 */
public class SetNotificationDeviceTokenRequest extends GsonRequest<Device> {

    public SetNotificationDeviceTokenRequest(String uniqueId, String notificationDeviceToken,
                                             Response.Listener<Device> listener,
                                             Response.ErrorListener errorListener) {
        // Both values go into the query as given, and there is no body.
        super(String.format("%sDevices/?essenzaUniqueId=%s&deviceToken=%s", AppConfig.apiBaseUrl
                , uniqueId, notificationDeviceToken), Device.class, null, listener, errorListener);
        Logger.log("Vendor.SetNotificationDeviceTokenRequest", String.format("In SetNotificationDeviceTokenRequest. Url: %s", getUrl()));
    }

    @Override
    public int getMethod() {
        // POST
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Every other GsonRequest subclass here uses getSessionHeaders; this one takes credentials
        // from the initial payload in PayloadRepository instead.
        return getAlternateSessionHeaders();
    }
}
