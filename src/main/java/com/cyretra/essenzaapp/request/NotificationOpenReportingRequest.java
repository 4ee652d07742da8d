package com.cyretra.essenzaapp.request;

import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.download.Logger;

import java.util.Map;

/**
 * Report an opened notification to the API.
 */
public class NotificationOpenReportingRequest extends com.android.volley.Request<Void> {
    /**
     * These are mutable statics shared by every instance; changing one changes the URL for all
     * later requests.
     */
    private static String notificationOpenAction = "DeviceNotificationOpen";
    private static String notificationIdParam = "notificationId";
    private static String uniqueIdParam = "essenzaUniqueId";

    private com.android.volley.Response.Listener<Void> listener;
    private MobileAppPayload payload;

    public NotificationOpenReportingRequest(int notificationId, String uniqueId, MobileAppPayload payload, com.android.volley.Response.Listener<Void> listener, com.android.volley.Response.ErrorListener errorListener) {
        // POST
        super(1, String.format("%s%s?%s=%d&%s=%s", AppConfig.apiBaseUrl, notificationOpenAction,
                notificationIdParam, notificationId, uniqueIdParam, uniqueId), errorListener);
        this.payload = payload;
        this.listener = listener;
        Logger.log("NotificationOpenReportingRequest", String.format("In constructor. Url: %s", getUrl()));
    }

    @Override
    public Map<String, String> getHeaders() {
        // Credentials come from the supplied payload.
        return BasicAuthHeaders.createBasicAuthHeaders(payload);
    }

    @Override
    protected com.android.volley.Response<Void> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        // The response body is discarded.
        return com.android.volley.Response.success(null, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Void response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
