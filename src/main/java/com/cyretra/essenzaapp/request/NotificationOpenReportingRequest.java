package com.cyretra.essenzaapp.request;

import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.download.Logger;

import java.util.Map;

/**
 * Report an opened notification to the API.
 */
public class NotificationOpenReportingRequest extends com.a.a.l<Void> {
    /**
     * These are mutable statics shared by every instance; changing one changes the URL for all
     * later requests.
     */
    private static String notificationOpenAction = "DeviceNotificationOpen";
    private static String notificationIdParam = "notificationId";
    private static String uniqueIdParam = "essenzaUniqueId";

    private com.a.a.n.b_2<Void> listener;
    private MobileAppPayload payload;

    public NotificationOpenReportingRequest(int notificationId, String uniqueId, MobileAppPayload payload, com.a.a.n.b_2<Void> listener, com.a.a.n.a_2 errorListener) {
        // POST
        super(1, String.format("%s%s?%s=%d&%s=%s", "https://api.vendor.example/v1/", notificationOpenAction,
                notificationIdParam, notificationId, uniqueIdParam, uniqueId), errorListener);
        this.payload = payload;
        this.listener = listener;
        Logger.log("NotificationOpenReportingRequest", String.format("In constructor. Url: %s", d()));
    }

    @Override
    public Map<String, String> i() {
        // Credentials come from the supplied payload.
        return BasicAuthHeaders.createBasicAuthHeaders(payload);
    }

    @Override
    protected com.a.a.n<Void> a(com.a.a.i response) {
        // The response body is discarded.
        return com.a.a.n.a(null, com.a.a.a.e.a(response));
    }

    @Override
    protected void a(Void response) {
        if (listener != null) {
            listener.a(response);
        }
    }
}
