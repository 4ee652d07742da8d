/*
 * Keeps one process-wide app payload in a lazily created singleton and keeps it in step with local
 * preferences and a remote API through Volley requests, reporting progress on the default
 * EventBus. init must supply a Context before ensureStarted, which builds the request queue,
 * parses the bundled initial payload, then reads the saved payload on a background task and either
 * announces it or asks the API for a fresh one. Response listeners write the shared payload and
 * the loading, loadFailed and deviceRefreshing flags, and the public methods read those flags to
 * skip work while a load or device call is in flight. Device responses replace only the payload's
 * Device before saving, while payload responses replace the whole payload and save it together
 * with the device unique id.
 */
package com.cyretra.essenzaapp.data.repositories;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cyretra.essenzaapp.support.retry.DeviceRefreshFailedEvent;
import com.cyretra.essenzaapp.support.retry.DeviceRefreshedEvent;
import com.cyretra.essenzaapp.support.errors.DetailedError;
import com.cyretra.essenzaapp.support.errors.ErrorWrapper;
import com.cyretra.essenzaapp.support.errors.PayloadLoadedEvent;
import com.cyretra.essenzaapp.support.errors.PayloadReadyEvent;
import com.cyretra.essenzaapp.support.errors.SandboxLoadingEvent;
import com.cyretra.essenzaapp.data.models.core.Device;
import com.cyretra.essenzaapp.data.models.core.DeviceAddRemoveRolesModel;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;
import com.cyretra.essenzaapp.request.DeviceAddRemoveRolesRequest;
import com.cyretra.essenzaapp.request.DeviceByUniqueIdRequest;
import com.cyretra.essenzaapp.request.DeviceClearUserAuthRequest;
import com.cyretra.essenzaapp.request.MobileAppByPartnerClientRequest;
import com.cyretra.essenzaapp.request.MobileAppBySandboxCodeRequest;
import com.cyretra.essenzaapp.request.NotificationOpenReportingRequest;
import com.cyretra.essenzaapp.request.SetUnreadNotificationCountRequest;
import com.cyretra.essenzaapp.download.CrashReporter;
import com.cyretra.essenzaapp.download.AppFilesDownloader;
import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.download.PreferenceStore;
import com.cyretra.essenzaapp.download.AssetExtractor;

import de.greenrobot.event.EventBus;

import org.joda.time.DateTime;

import java.util.List;

public class PayloadRepository {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile PayloadRepository instance;

    /**
     * Current payload: the bundled copy, then the saved copy, then an API response; it is null
     * after a saved or cached copy is rejected and before a fetch refills it.
     */
    private MobileAppPayload payload;
    private Context context;

    private RequestQueue requestQueue;
    /**
     * Set once by startLoading and not cleared anywhere in this class, so the first load runs once
     * per process.
     */
    private boolean started;
    /**
     * True from startLoading, a fetch or a sandbox login until postPayloadLoaded or an error
     * listener clears it; while true, requestPayload, loginSandbox and reloadPayload do nothing.
     */
    private boolean loading;
    /**
     * Set only by the partner-client error path and cleared by postPayloadLoaded; sandbox errors
     * leave it unchanged.
     */
    private boolean loadFailed;
    /**
     * Guards the device calls so at most one DeviceRefreshListener is pending at a time.
     */
    private boolean deviceRefreshing;

    /**
     * Parsed from the same bundled asset as the first payload; it supplies the partner client id
     * when payload is null and is the baseline for isPartnerChanged.
     */
    private MobileAppPayload initialPayload;

    /**
     * Outer check skips the lock once the instance exists; the inner check stops two threads that
     * both saw null from each creating one.
     */
    private static PayloadRepository getInstance() {
        if (instance == null) {
            synchronized (PayloadRepository.class) {
                if (instance == null) {
                    instance = new PayloadRepository();
                }
            }
        }
        return instance;
    }

    /**
     * One listener type serves refresh, role update and clear-auth calls, because each returns a
     * Device; the callback runs only after a successful response has been applied.
     */
    private class DeviceRefreshListener implements Response.ErrorListener, Response.Listener<Device> {

        Runnable callback;

        private DeviceRefreshListener(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Cleared before anything else so the deviceRefreshing guard in the public device
            // methods opens again after a failure.
            deviceRefreshing = false;
            postDeviceRefreshFailed();
            Logger.error("DeviceRefreshRequestListener",
                "Error calling device api. Message: " + error.getMessage(), error.getCause());
            CrashReporter.logMessage("Error in DeviceRefreshRequestListener");
        }

        @Override
        public void onResponse(Device device) {
            deviceRefreshing = false;
            // A response that arrives while a payload load is running is dropped and reported as a
            // failure, since the PayloadListener would then replace the whole payload, device
            // included.
            if (!loading && payload != null) {
                payload.setDevice(device);
                savePayload();
                saveUniqueId();
                postDeviceRefreshed();
                if (callback != null) {
                    callback.run();
                }
            } else {
                postDeviceRefreshFailed();
                Logger.severe("DeviceRefreshRequestListener", "Error after successful device refresh: payload is not ready! Might be refreshing payload currently?");

            }
        }
    }

    /**
     * Handles the partner-client payload request; an error sets loadFailed, which makes
     * isPayloadReady false even if the bundled or an older payload is still held, and posts an
     * ErrorWrapper.
     */
    private class PayloadListener implements Response.ErrorListener, Response.Listener<MobileAppPayload> {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.error("PayloadRequestListener",
                "Error getting payload. Message: " + error.getMessage(), error.getCause());
            CrashReporter.logMessage("Error getting payload.");
            loadFailed = true;
            loading = false;
            postEvent(new ErrorWrapper(error.getMessage(), error.getCause()));
        }

        @Override
        public void onResponse(MobileAppPayload mobileAppPayload) {
            // Stamped with the current time before saving, so the stored copy records when it was
            // fetched.
            mobileAppPayload.setDateRefreshed(new DateTime());
            payload = mobileAppPayload;

            savePayload();
            saveUniqueId();

            // Clears loading and loadFailed, then posts the loaded and ready events.
            postPayloadLoaded();
        }
    }

    /**
     * Inherits the success path; on error it leaves loadFailed untouched, so a payload that was
     * ready stays ready, and posts a DetailedError, which postEvent accepts because it is an
     * ErrorWrapper.
     */
    private class SandboxPayloadListener extends PayloadListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.error("SandboxAppLoginPayloadRequestListener",
                "Error getting sandbox login payload. Message: " + error.getMessage(), error.getCause());
            CrashReporter.logMessage("Error getting sandbox login payload.");
            loading = false;
            postEvent(new DetailedError(error.getMessage(), error.getCause()));
        }
    }

    /**
     * Only the first Context is kept; it must be set before ensureStarted because the request
     * queue and the asset read both use it.
     */
    public static void init(Context context) {
        if (getInstance().context == null) {
            getInstance().context = context;
        }
    }

    public static void ensureStarted() {
        getInstance().startLoading();
    }

    /**
     * loading is set before the cache read starts, so calls to requestPayload or loginSandbox made
     * during the background read are ignored until onCacheLoaded finishes.
     */
    private void startLoading() {
        if (!started) {
            started = true;
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this.context);
            }

            loading = true;
            loadPayloadData();
        }
    }

    public static void cancelRequests() {
        // Before ensureStarted() runs there is no queue to stop.
        if (getInstance().requestQueue != null) {
            // Stopping the queue leaves started true, so a later ensureStarted does not build a
            // new queue in this class.
            getInstance().requestQueue.stop();
        }
    }

    /**
     * Example: after a partner-client request fails, payload may still hold the bundled copy, yet
     * this returns false until a later load succeeds.
     */
    public static boolean isPayloadReady() {
        return getInstance().payload != null &&
                !getInstance().loading &&
                !getInstance().loadFailed;
    }

    public static boolean hasLoadError() {
        return getInstance().loadFailed;
    }

    public static boolean isDeviceRefreshing() {
        return getInstance().deviceRefreshing;
    }

    /**
     * Example: bundled partner id 5 and a sandbox login that loaded partner id 9 gives true once
     * that load has finished.
     */
    public static boolean isPartnerChanged(){
        return isPayloadReady()
                && getInitialPayload() != null
                && getInitialPayload().getPartnerClient().getID() != getPayload().getPartnerClient().getID();
    }

    public static MobileAppPayload getPayload() {
        return getInstance().payload;
    }

    /**
     * Loading lazily goes through loadInitialPayload, which also overwrites the current payload
     * with the bundled copy.
     */
    public static MobileAppPayload getInitialPayload() {
        if (getInstance().initialPayload == null) {
            getInstance().loadInitialPayload();
        }

        return getInstance().initialPayload;
    }

    /**
     * Parses the saved JSON directly, without the module check of readSavedPayload or the settings
     * check of dropIncompletePayload.
     */
    public static MobileAppPayload loadSavedPayload() {
        return MobileAppPayload.GetFromJsonString(PreferenceStore.getString("Payload_Key"));
    }

    public static String getSavedUniqueId() {
        return PreferenceStore.getString("EssenzaUniqueId_Key");
    }

    public static void requestPayload() {
        PayloadRepository instance = getInstance();
        if (!instance.loading) {
            instance.fetchPayload();
        }
    }

    /**
     * Does nothing unless the payload is ready; a fresh payload only re-posts PayloadReadyEvent
     * with no network call, while a stale one starts a fetch whose success posts both events.
     */
    public static void refreshPayloadIfStale() {
        PayloadRepository instance = getInstance();

        if (isPayloadReady()) {

            if (!instance.payload.isStale()) {
                instance.postPayloadReady();
            } else {
                Logger.warn("PayloadRespository",
                        "In refreshPayloadIfStale - payload is stale! Refreshing now...");
                requestPayload();
            }
        }
    }

    /**
     * loading is set and SandboxLoadingEvent posted before the code is checked, so an empty or
     * null code still yields a loading event, followed by a DetailedError with loading cleared
     * again.
     */
    public static void loginSandbox(String code) {
        PayloadRepository instance = getInstance();
        if (!instance.loading) {
            instance.loading = true;
            instance.postSandboxLoading();

            if (code != null && !code.isEmpty()) {
                instance.fetchPayloadWithCode(code);
            } else {
                instance.loading = false;
                instance.postEvent(new DetailedError("Sandbox code empty", null));
            }
        }
    }

    /**
     * Deletes client-specific files first, then refetches from the API.
     */
    public static void reloadPayload() {
        getInstance().reloadAfterClear();
    }

    public static void refreshDevice() {
        PayloadRepository instance = getInstance();
        if (isPayloadReady() && !instance.deviceRefreshing) {
            instance.requestDeviceRefresh();
        }
    }

    /**
     * Ignored without any event unless the payload is ready and no device call is pending;
     * callback runs only on a successful response applied to the payload.
     */
    public static void updateRoles(List<String> addRoles, List<String> removeRoles, Runnable callback) {
        PayloadRepository instance = getInstance();
        if (isPayloadReady() && !instance.deviceRefreshing) {
            instance.sendRoleUpdate(addRoles, removeRoles, callback);

        }
    }

    /**
     * Sends a clear-user-auth request; its Device response is applied exactly like a plain refresh
     * before callback runs.
     */
    public static void refreshDeviceWithCallback(Runnable callback) {
        PayloadRepository instance = getInstance();
        if (isPayloadReady() && !instance.deviceRefreshing) {
            instance.sendClearUserAuth(callback);
        }
    }

    public static void updateUnreadCount(int unreadCount) {
        PayloadRepository instance = getInstance();
        if (isPayloadReady() && !instance.deviceRefreshing) {
            // The local count is changed and saved before the request is queued.
            instance.payload.getDevice().setUnreadNotificationCount(unreadCount);
            instance.savePayload();
            instance.sendUnreadCount(unreadCount);
        }
    }

    /**
     * Tells the API that the user opened notification notificationId; ids <= 0 name none.
     */
    public static void reportNotificationOpen(int notificationId) {
        PayloadRepository instance = getInstance();
        // Unlike the other device methods this is not blocked by a pending device call, and it
        // passes null where the other requests pass listeners.
        if (notificationId > 0 && isPayloadReady() && instance.payload.getDevice() != null) {
            instance.requestQueue.add(new NotificationOpenReportingRequest(notificationId,
                    instance.payload.getDevice().getEssenzaUniqueId().toString(), instance.payload, null, null));
        }
    }

    /**
     * The token is only stored in the payload and saved; no request is sent from here.
     */
    public static void updateNotificationToken(String token) {
        PayloadRepository instance = getInstance();
        if (isPayloadReady() && !instance.deviceRefreshing) {
            instance.payload.getDevice().setNotificationDeviceToken(token);
            instance.savePayload();
        }
    }

    private void loadPayloadData() {
        // The bundled copy is parsed first so payload and initialPayload are set before the
        // background read replaces payload.
        loadInitialPayload();
        loadPayloadAsync();
    }

    private void loadPayloadAsync() {

        // The saved payload is read on a background thread; onPostExecute runs on the main thread,
        // so onCacheLoaded queues requests and posts events from there.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                readSavedPayload();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onCacheLoaded();
            }

        }.execute();

    }

    private void loadInitialPayload() {
        String initialPayloadJson = AssetExtractor.readAssetAsString(this.context, "initialPayload.json");
        payload = MobileAppPayload.GetFromJsonString(initialPayloadJson);
        initialPayload = MobileAppPayload.GetFromJsonString(initialPayloadJson);
    }

    /**
     * Example: saved modules whose first entry has an empty package name set payload to null, so
     * onCacheLoaded falls through to fetchPayload; a payload with no modules or no partner client
     * passes this check.
     */
    private void readSavedPayload() {
        payload = MobileAppPayload.GetFromJsonString(PreferenceStore.getString("Payload_Key"));

        if (payload != null
                && payload.getPartnerClient() != null
                && payload.getPartnerClient().getModules() != null
                && payload.getPartnerClient().getModules().size() > 0) {
            PartnerClientModule initialModule = payload.getPartnerClient().getModules().get(0);

            if (initialModule == null
                    || initialModule.getPackageName() == null
                    || initialModule.getPackageName().isEmpty()) {
                payload = null;
            }
        }
    }

    private void fetchPayload() {
        fetchPayloadWithCode(null);
    }

    private void fetchPayloadWithCode(String code) {
        loading = true;

        // Falling back to the bundled payload gives the partner-client request an id after the
        // cached copy was dropped or cleared.
        if (payload == null) {
            payload = initialPayload;
        }

        // A non-empty code selects the sandbox request and its listener; otherwise the partner id
        // of the current payload is used.
        if (code != null && !code.isEmpty()) {
            SandboxPayloadListener listener = new SandboxPayloadListener();
            requestQueue.add(new MobileAppBySandboxCodeRequest(code,
                    listener,
                    listener,
                    context));
        } else {
            PayloadListener listener = new PayloadListener();
            requestQueue.add(new MobileAppByPartnerClientRequest(payload.getPartnerClient().getID(),
                    listener,
                    listener,
                    context));
        }
    }

    private void requestDeviceRefresh() {
        // Set before the request is queued so a second device call is refused until the listener
        // clears it.
        deviceRefreshing = true;
        DeviceRefreshListener listener = new DeviceRefreshListener(null);

        DeviceByUniqueIdRequest request = new DeviceByUniqueIdRequest(listener, listener,
                payload.getDevice().getEssenzaUniqueId());
        requestQueue.add(request);
    }

    private void sendRoleUpdate(List<String> addRoles, List<String> removeRoles,
                                Runnable callback) {
        // Same guard as requestDeviceRefresh; the role lists go to the API unchanged with the
        // device's unique id.
        deviceRefreshing = true;

        DeviceAddRemoveRolesModel model = new DeviceAddRemoveRolesModel();
        model.setAddRoles(addRoles);
        model.setRemoveRoles(removeRoles);
        model.setEssenzaUniqueId(payload.getDevice().getEssenzaUniqueId());
        model.setUpdateNotificationChannels(true);

        DeviceRefreshListener listener = new DeviceRefreshListener(callback);
        DeviceAddRemoveRolesRequest request =
                new DeviceAddRemoveRolesRequest(model, listener, listener);
        requestQueue.add(request);
    }

    private void sendClearUserAuth(Runnable callback) {
        // Same guard as the other device calls; the callback is held by the listener until a
        // successful response.
        deviceRefreshing = true;
        DeviceRefreshListener listener = new DeviceRefreshListener(callback);

        requestQueue.add(new DeviceClearUserAuthRequest(payload.getDevice().getEssenzaUniqueId(), listener, listener));
    }

    private void sendUnreadCount(int unreadCount) {
        requestQueue.add(new SetUnreadNotificationCountRequest(payload.getDevice().getEssenzaUniqueId(), unreadCount));
    }

    /**
     * Incomplete payloads are dropped before the validity check, so a cached copy missing API keys
     * or settings is refetched instead of announced.
     */
    private void onCacheLoaded() {
        dropIncompletePayload();
        if (isCacheValid()) {
            Logger.debug("PayloadRespository",
                    "In verifyPayloadLoadedFromCache, cache was valid! Calling postPayloadLoadedEvent.");
            postPayloadLoaded();
        } else {
            Logger.debug("PayloadRespository",
                    "In verifyPayloadLoadedFromCache, cache was not valid or was stale, loading data from disk, then api.");
            fetchPayload();
        }
    }

    /**
     * Rejects a payload lacking app settings, the partner API key or the phone secret, whether it
     * came from the saved copy or the bundled one.
     */
    private void dropIncompletePayload() {
        if (payload != null
                && (payload.getAppSettings() == null
                || payload.getPartnerClient().getAPIKey() == null
                || payload.getPartnerClient().getAPIKey().isEmpty()
                || payload.getPartnerClient().getAPIPhoneSecret() == null
                || payload.getPartnerClient().getAPIPhoneSecret().isEmpty())) {

            Logger.warn("PayloadRespository",
                    "verifyPayloadLoadedFromCacheBackCompat found an issue with the payload for " +
                            "back compat reasons, nulling the payload!");
            payload = null;
        }
    }


    private void reloadAfterClear() {
        if (!loading) {
            // The payload is nulled only after the file deletion finishes, and fetchPayload then
            // takes the partner id from initialPayload.
            AppFilesDownloader.deleteClientSpecificFilesInBackground(context, new Runnable() {
                @Override
                public void run() {
                    payload = null;
                    fetchPayload();
                }
            });

        }
    }

    /**
     * A cached payload is used only if it is not stale and has both a partner client and a device;
     * otherwise the API is asked.
     */
    private boolean isCacheValid() {
        return payload != null
                && !payload.isStale()
                && payload.getPartnerClient() != null
                && payload.getDevice() != null;
    }

    private void postPayloadLoaded() {
        // Flags are cleared before posting, so subscribers to either event already see
        // isPayloadReady as true.
        loading = false;
        loadFailed = false;
        EventBus
            .getDefault()
            .post(new PayloadLoadedEvent());
        postPayloadReady();
    }

    private void postPayloadReady() {
        // Validation runs before the event is posted, so an incomplete payload throws from here
        // and the ready event is not posted.
        validatePayload();

        EventBus
            .getDefault()
            .post(new PayloadReadyEvent());
    }

    private void postEvent(ErrorWrapper event) {
        EventBus
                .getDefault()
                .post(event);
    }

    private void postSandboxLoading() {
        EventBus
                .getDefault()
                .post(new SandboxLoadingEvent());
    }

    private void postDeviceRefreshed() {
        EventBus
                .getDefault()
                .post(new DeviceRefreshedEvent());
    }

    private void postDeviceRefreshFailed() {
        EventBus
                .getDefault()
                .post(new DeviceRefreshFailedEvent());
    }

    private void savePayload() {
        // Callers reach this only with payload set: after isPayloadReady, inside the device
        // listener's null check, or right after a response is stored.
        PreferenceStore.putString("Payload_Key", payload.toJsonString());
    }

    private void saveUniqueId() {
        // The unique id is written only when the payload carries a device.
        if (payload != null && payload.getDevice() != null) {
            PreferenceStore.putString("EssenzaUniqueId_Key", payload.getDevice()
                    .getEssenzaUniqueId()
                    .toString());
        }
    }

    // Throws when the payload's app settings are incomplete.
    private void validatePayload() {
        String braintreeMerchantId =
                payload.getAppSettings().getBraintreeMerchantId();

        // The other Braintree values are required only when a merchant id is set; example:
        // merchant id set with an empty button text throws and the message shows both values.
        if (braintreeMerchantId != null && !braintreeMerchantId.isEmpty()) {
            String clientSideEncryptionKey =
                    payload.getAppSettings().getBraintreeClientSideEncryptionKey();

            String defaultButtonText =
                    payload.getAppSettings().getDefaultCommerceButtonText();

            boolean encryptionKeyMissing = clientSideEncryptionKey == null ||
                    clientSideEncryptionKey.isEmpty();

            boolean buttonTextMissing = defaultButtonText == null ||
                    defaultButtonText.isEmpty();

            if (encryptionKeyMissing
                    || buttonTextMissing) {
                throw new RuntimeException(String.format("Braintree merchant id is populated but " +
                                "missing other braintree keys: csEncKey: %s, buttonText: %s",
                        clientSideEncryptionKey, defaultButtonText));
            }
        }

        // Share text is required in every payload, whether or not a merchant id is present.
        String defaultShareText = payload.getAppSettings().getDefaultShareText();
        if (defaultShareText == null || defaultShareText.isEmpty()) {
            throw new RuntimeException("Payload DefaultShareText is null or empty.");
        }
    }
}
