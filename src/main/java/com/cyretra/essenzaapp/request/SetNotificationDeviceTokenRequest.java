package com.cyretra.essenzaapp.request;

import com.cyretra.essenzaapp.data.models.core.Device;
import com.cyretra.essenzaapp.download.Logger;

import java.util.Map;

/**
 * Request for setting the notification device token for a device.
 */
public class SetNotificationDeviceTokenRequest extends GsonRequest<Device> {

    public SetNotificationDeviceTokenRequest(String uniqueId, String notificationDeviceToken,
                                             com.a.a.n.b_2<Device> listener,
                                             com.a.a.n.a_2 errorListener) {
        // The token is inserted without URL encoding.
        super(String.format("%sDevices/?essenzaUniqueId=%s&deviceToken=%s", "https://api.vendor.example/v1/"
                , uniqueId, notificationDeviceToken), Device.class, null, listener, errorListener);
        Logger.log("Vendor.SetNotificationDeviceTokenRequest", String.format("In SetNotificationDeviceTokenRequest. Url: %s", d()));
    }

    @Override
    public int a() {
        // POST
        return 1;
    }

    @Override
    public Map<String, String> i() {
        // Authenticates with the initial payload instead of the current session payload.
        return getAlternateSessionHeaders();
    }
}
