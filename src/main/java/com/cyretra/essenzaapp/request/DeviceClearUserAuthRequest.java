package com.cyretra.essenzaapp.request;

import com.android.volley.Response;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.Device;
import com.cyretra.essenzaapp.download.Logger;

import java.util.Map;
import java.util.UUID;

/**
 * Request for clearing the cached authorization for user data that is stored on the server. Cascades to notification channels.
 */
public class DeviceClearUserAuthRequest extends GsonRequest<Device> {

    public DeviceClearUserAuthRequest(UUID uniqueId,
                                      Response.Listener<Device> responseListener,
                                      Response.ErrorListener errorListener) {
        // Both flags travel in the query string and this request sends no body; the server also
        // updates notification channels.
        super(String.format("%sDevices/?clearUserAuth=true&updateNotificationChannels=true&essenzaUniqueId=%s"
                , AppConfig.apiBaseUrl, uniqueId), Device.class, null, responseListener, errorListener);
        // getUrl() returns the final URL, so the log shows the unique id.
        Logger.log("Vendor.DeviceClearUserAuthRequest", String.format("In DeviceClearUserAuthRequest. Url: %s", getUrl()));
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
