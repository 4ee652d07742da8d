/*
 * Fetches one Device by its unique id with a GET, authenticated with the stored payload's
 * credentials.
 */
package com.cyretra.essenzaapp.request;

import com.android.volley.Response;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.Device;

import java.util.Map;
import java.util.UUID;

/**
 * Request to get a device by unique id.
 */
public class DeviceByUniqueIdRequest extends GsonRequest<Device> {

    private static final String devicesByUniqueIdUrl = String.format("%sDevices/?&essenzaUniqueId=", AppConfig.apiBaseUrl);

    public DeviceByUniqueIdRequest(Response.Listener<Device> responseListener,
                                   Response.ErrorListener errorListener, UUID uniqueId) {
        // The UUID's standard hyphenated string is appended right after essenzaUniqueId=, and the
        // method stays GET as GsonRequest sets it.
        super(devicesByUniqueIdUrl + uniqueId.toString(), Device.class, null,
                responseListener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return getSessionHeaders();
    }
}
