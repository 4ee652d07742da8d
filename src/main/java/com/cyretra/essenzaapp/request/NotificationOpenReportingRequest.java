/*
 * Tells the API that a notification was opened by POSTing its id and the device's unique id as
 * query parameters, with no body. Headers come from the payload the caller passes in. The response
 * is discarded, and success reaches an optional listener as null.
 */
package com.cyretra.essenzaapp.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.download.Logger;

import java.util.Map;

/**
 * Report an opened notification to the API.
 */
public class NotificationOpenReportingRequest extends Request<Void> {
    private static String notificationOpenAction = "DeviceNotificationOpen";
    private static String notificationIdParam = "notificationId";
    private static String uniqueIdParam = "essenzaUniqueId";

    private Response.Listener<Void> listener;
    private MobileAppPayload payload;

    /**
     * Notification 42 yields the base URL followed by
     * DeviceNotificationOpen?notificationId=42&essenzaUniqueId= and then the unique id; %d writes
     * the int in decimal.
     */
    public NotificationOpenReportingRequest(int notificationId, String uniqueId, MobileAppPayload payload, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // POST
        super(Method.POST, String.format("%s%s?%s=%d&%s=%s", AppConfig.apiBaseUrl, notificationOpenAction,
                notificationIdParam, notificationId, uniqueIdParam, uniqueId), errorListener);
        this.payload = payload;
        this.listener = listener;
        Logger.log("NotificationOpenReportingRequest", String.format("In constructor. Url: %s", getUrl()));
    }

    @Override
    public Map<String, String> getHeaders() {
        return BasicAuthHeaders.createBasicAuthHeaders(payload);
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // No response content is parsed; only the cache headers are kept.
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Void response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
