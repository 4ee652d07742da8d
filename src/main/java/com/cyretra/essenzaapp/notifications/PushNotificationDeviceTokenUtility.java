package com.cyretra.essenzaapp.notifications;

import de.greenrobot.event.EventBus;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.cyretra.essenzaapp.data.models.core.Device;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.download.PreferenceStore;
import com.cyretra.essenzaapp.support.errors.PayloadLoadedEvent;
import com.cyretra.essenzaapp.request.SetNotificationDeviceTokenRequest;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Process-wide singleton that stores the latest push token and sends it to the server once the
 * payload has loaded. init must run before any send.
 */
public class PushNotificationDeviceTokenUtility {

    private Context appContext;
    private boolean tokenSendInProgress;
    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile PushNotificationDeviceTokenUtility instance;

    public static PushNotificationDeviceTokenUtility getInstance() {
        if (instance == null) {
            synchronized (PushNotificationDeviceTokenUtility.class) {
                if (instance == null)
                    instance = new PushNotificationDeviceTokenUtility();
            }
        }
        return instance;
    }

    /**
     * Only the first context is kept and registration happens only once, so repeated calls do
     * nothing.
     */
    public static void init(Context appContext) {
        if (getInstance().appContext == null) {
            getInstance().appContext = appContext;
            EventBus.getDefault().register(getInstance());
        }
    }

    public static void unregister() {
        EventBus.getDefault().unregister(getInstance());
    }

    /**
     * Each loaded payload triggers another sync attempt.
     */
    public void onEventAsync(PayloadLoadedEvent event) {
        syncDeviceToken();
    }

    /**
     * Null or empty tokens are logged and dropped, so the stored token is never cleared through
     * this path.
     */
    public void onDeviceTokenUpdate(String notificationToken) {
        if(notificationToken != null && !notificationToken.isEmpty()) {
            saveLatestDeviceToken(notificationToken);
            syncDeviceToken();
        } else {
            Logger.error(TAG, "Null or empty token passed to onDeviceTokenUpdate somehow.");
        }
    }

    /**
     * The token is sent only when the payload is ready, no send is running, the partner is
     * unchanged, and the token differs from the one on the device record. Synchronized, so a
     * second thread checks only after the first send has ended.
     */
    private synchronized void syncDeviceToken() {
        // If the payload is ready and no token send is in progress then try to save the device token.
        // Also don't try to send the token when we are in sandbox mode since that could mess up a real device record and therefore real users notifications.
        if (!tokenSendInProgress && PayloadRepository.isPayloadReady()) {
            String latestDeviceToken = getLatestDeviceToken();

            // Check if the latest deviceToken differs from the one stored on the device record.
            // If so then save it to the server
            if (latestDeviceToken != null && !latestDeviceToken.isEmpty()) {

                if (PayloadRepository.isPartnerChanged()) {
                    Logger.verbose(TAG, "Skipping setting device token while in sandbox mode.");
                } else {
                    Device existingDevice = PayloadRepository.getPayload().getDevice();
                    String existingDeviceToken = existingDevice.getNotificationDeviceToken();
                    if (existingDeviceToken == null || !existingDeviceToken.equals(latestDeviceToken)) {
                        sendDeviceTokenToServer();
                    }
                }
            }
        }
    }

    /**
     * Blocks for up to 10 seconds waiting on the response, so it must be called off the main
     * thread.
     */
    private void sendDeviceTokenToServer() {
        tokenSendInProgress = true;

        String euid = PayloadRepository.getSavedUniqueId();
        String notificationToken = getLatestDeviceToken();
        RequestQueue requestQueue = Volley.newRequestQueue(appContext);

        Logger.verbose(TAG, String.format("About to sendDeviceTokenToServer, latestDeviceToken: %s, euid: %s", notificationToken, euid));

        // Can just reuse the same future for success, error combined.
        RequestFuture<Device> future = RequestFuture.newFuture();
        // One future serves as both the success and the error listener, so an error surfaces as an
        // ExecutionException from get.
        SetNotificationDeviceTokenRequest apiRequest = new SetNotificationDeviceTokenRequest(euid, notificationToken, future, future);

        requestQueue.add(apiRequest);

        try {
            Device device = future.get(10, TimeUnit.SECONDS);
            if(device != null && device.getNotificationDeviceToken() != null && !device.getNotificationDeviceToken().isEmpty()) {
                // The server's copy is compared without case; the payload is updated only on a
                // match, which means a mismatch leads to another send on the next sync.
                if(!device.getNotificationDeviceToken().equalsIgnoreCase(notificationToken)) {
                    Logger.error(TAG, String.format("Device returned from api has a different token than the one we sent! From api: %s, and our latest: %s", device.getNotificationDeviceToken(), notificationToken));
                }
                else {
                    Logger.info(TAG, "Successfully finished sending device token to api.");
                    PayloadRepository.updateNotificationToken(notificationToken);
                }
            } else {
                Logger.error(TAG, "Device returned from api, or the device token in it, is empty.");
            }
        } catch (InterruptedException | ExecutionException | TimeoutException exception) {
            Logger.debug(TAG, "Exception thrown while waiting for device token request. Message: " + exception.getMessage(), exception);
        } finally {
            // Resetting in finally means a timeout or failure never leaves later syncs blocked.
            tokenSendInProgress = false;
            // A new queue is created for each send, so it is stopped here once the send ends.
            requestQueue.stop();
        }
    }

    private String getLatestDeviceToken() {
        return PreferenceStore.getString(LATEST_DEVICE_TOKEN_KEY);
    }

    private void saveLatestDeviceToken(String latestDeviceToken) {
        PreferenceStore.putString(LATEST_DEVICE_TOKEN_KEY, latestDeviceToken);
    }

    private static final String TAG = "PushNotificationDeviceTokenUtility";
    private static final String LATEST_DEVICE_TOKEN_KEY = TAG + ".latestDeviceToken";
}
