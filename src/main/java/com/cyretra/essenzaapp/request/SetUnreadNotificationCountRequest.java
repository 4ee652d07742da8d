/*
 * Sends the device's unread notification count to the API as a fire-and-forget POST with both
 * values in the query.
 */
package com.cyretra.essenzaapp.request;

import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.download.Logger;

import java.util.Map;
import java.util.UUID;

/**
 * Sets the unread notification count for the device.
 */
public class SetUnreadNotificationCountRequest extends GsonRequest<String> {

    public SetUnreadNotificationCountRequest(UUID uniqueId, int unreadCount) {
        // Both listeners are null, so GsonRequest.deliverResponse drops the result; a count of 3
        // appends unreadNotificationCount=3.
        super(String.format("%sDevices/?essenzaUniqueId=%s&unreadNotificationCount=%s", AppConfig.apiBaseUrl,
                        uniqueId, unreadCount), String.class,
                null, null, null);
        Logger.log("Vendor.SetDeviceUnreadNotificationCountRequest", String.format("In SetDeviceUnreadNotificationCountRequest. Url: %s", getUrl()));
    }

    @Override
    public int getMethod() {
        // POST
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() {
        return getSessionHeaders();
    }
}
