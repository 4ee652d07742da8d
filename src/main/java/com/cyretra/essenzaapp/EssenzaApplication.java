/*
 * Holds app-wide state and drives the sync that downloads module and asset files. That state is
 * the current user, downloaded asset versions and visited PCM ids. onCreate sets up logging,
 * preferences, the event bus, the Volley queue and notification setup. startSync then loads the
 * saved state on a background task. refreshModules is reached from that task or from each
 * PayloadLoadedEvent, and once the state is loaded and the payload is ready it applies the
 * device's roles and starts the downloader. Download listeners record each finished file, persist
 * with saveState and call refreshThenRun, which recomputes isDownloading off the main thread
 * before notifying the listeners given to setReadyListeners.
 */
package com.cyretra.essenzaapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyretra.essenzaapp.data.models.core.Asset;
import com.cyretra.essenzaapp.data.models.core.User;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;
import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.support.retry.DeviceRefreshedEvent;
import com.cyretra.essenzaapp.support.errors.PayloadLoadedEvent;
import com.cyretra.essenzaapp.listeners.ReadyListener;
import com.cyretra.essenzaapp.location.LocationTracker;
import com.cyretra.essenzaapp.notifications.PushNotificationDeviceTokenUtility;
import com.cyretra.essenzaapp.common.OperationResult;
import com.cyretra.essenzaapp.download.AnalyticsTracker;
import com.cyretra.essenzaapp.download.AppFilesDownloader;
import com.cyretra.essenzaapp.download.ColorUtility;
import com.cyretra.essenzaapp.download.CrashReporter;
import com.cyretra.essenzaapp.download.DownloadParams;
import com.cyretra.essenzaapp.download.JsonSerializer;
import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.download.PreferenceStore;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import memberclicks.aira.org.R;

public class EssenzaApplication extends MultiDexApplication {

    /**
     * Set by initModules each time it builds a downloader; ModuleDownloadListener uses it to
     * process each downloaded module zip.
     */
    private AppFilesDownloader moduleLoader;
    /**
     * Created in onCreate and passed to the downloader; shutdown and handleDownloadFailure cancel
     * the requests tagged with this application object.
     */
    private RequestQueue requestQueue;
    /**
     * Maps asset ID to downloaded version, null until loadState runs; AssetDownloadListener writes
     * it on the main thread while refreshThenRun reads it on a background thread.
     */
    private ConcurrentHashMap<Integer, Integer> assetVersions;
    /**
     * Created by loadState, so getVisitedPcmIds and addVisitedPcmId need the state load started by
     * startSync to have finished.
     */
    private Set<Integer> visitedPcmIds;
    /**
     * Null until set or loaded, and loadState may leave it null; getCurrentUser substitutes the
     * default user.
     */
    private User user;
    /**
     * Set true by startSync, recomputed by refreshThenRun and cleared on download failure or
     * shutdown; isReadyToUse reports false while it is set.
     */
    private boolean isDownloading;
    /**
     * Becomes true only at the end of loadState and gates refreshModules, the DeviceRefreshedEvent
     * handler and both readiness checks.
     */
    private boolean isReady;
    /**
     * Never cleared, so startSync does its work at most once per application instance.
     */
    private boolean syncStarted;
    /**
     * Stops initModules from building a second downloader; refreshThenRun clears it only once
     * every module is runnable and every asset is downloaded.
     */
    private boolean modulesLoading;
    /**
     * Supplied by setReadyListeners; the notify methods skip a null listener, and
     * handleDownloadFailure reports errors only to moduleListener.
     */
    private ReadyListener moduleListener;
    private ReadyListener assetListener;

    /* Public User Methods */
    public User getCurrentUser() {
        // Caches the default user in the field, so later setters change and save this same object.
        if (user == null) {
            user = User.getDefaultUser();
        }

        return user;
    }

    public void setUserId(String id) {
        getCurrentUser().setId(id);
        // Each setter persists the whole state and then pushes the user to crash reporting.
        saveState();
        reportUser();
    }

    public void setUserData(String key, String value) {
        getCurrentUser().setData(key, value);
        saveState();
        reportUser();
    }

    public void setUserName(String name) {
        getCurrentUser().setName(name);
        saveState();
        reportUser();
    }

    public void addRole(String role) {
        // Single-role changes take the server path, since updateOnlyDeviceRoles is passed as
        // false.
        updateRoles(Arrays.asList(role), null, false, null);
    }

    public void removeRole(String role) {
        updateRoles(null, Arrays.asList(role), false, null);
    }

    public void updateRoles(List<String> rolesToAdd, List<String> rolesToRemove, boolean updateOnlyDeviceRoles, Runnable callback) {
        // Local-only path: roles change on the user object and are saved, and the callback runs
        // synchronously on the calling thread.
        if (updateOnlyDeviceRoles) {
            Logger.info("EssenzaApplication", "skipUpdatingServerRoles is true, setting roles locally but not contacting the server.");
            User user = getCurrentUser();

            user.addRemoveUserRoles(rolesToAdd, rolesToRemove);
            saveState();

            if (callback != null) {
                callback.run();
            }
        } else {
            // Update roles on the server
            PayloadRepository.updateRoles(rolesToAdd, rolesToRemove, callback);
        }
    }

    public void logout(Runnable callback) {
        // Replaces the user first, so the setUserData call below writes into the fresh default
        // user and saves it.
        user = User.getDefaultUser();

        CookieManager cookieManager = CookieManager.getInstance();

        // removeAllCookies with a callback exists from API 21; older versions use the synchronous
        // removeAllCookie.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback() {
                public void onReceiveValue(Object value) {
                    logCookieRemoved((Boolean)value);
                }

                public void logCookieRemoved(Boolean value) {
                    Logger.info("EssenzaApplication", "Cookie removed: " + value);
                }
            });
        } else {
            cookieManager.removeAllCookie();
        }

        // Stores null under the SSO key, which also persists the reset user and reports it to
        // crash reporting.
        setUserData("SSO.Access.Info", null);

        // The callback is handed to the device refresh rather than run here.
        PayloadRepository.refreshDeviceWithCallback(callback);
    }

    public void resetUser() {
        // Unlike logout, this neither saves the state nor touches cookies or the server.
        user = User.getDefaultUser();
    }

    /* Public AppState Methods */
    public boolean areAllAssetsReady() {
        // Order matters: the payload is read only after isPayloadReady, and the partner client
        // only after its null check.
        return isReady &&
                PayloadRepository.isPayloadReady() &&
                PayloadRepository.getPayload().getPartnerClient() != null &&
                PayloadRepository.getPayload().getPartnerClient().areAllAssetsDownloaded(assetVersions);
    }

    public boolean isReadyToUse() {
        // Needs no loaded state, only a ready payload and no download in progress.
        return PayloadRepository.isPayloadReady() && !isDownloading;
    }

    public final Set<Integer> getVisitedPcmIds() {
        return visitedPcmIds;
    }

    public void addVisitedPcmId(Integer pcmId) {
        // Saves the whole state on every call; a duplicate ID leaves the set unchanged but is
        // still saved.
        visitedPcmIds.add(pcmId);
        saveState();
    }

    public EssenzaApplication() { }

    @Override
    public void onCreate() {
        super.onCreate();

        CrashReporter.initCrashReporting(this);
        Logger.init(this);
        // PreferenceStore gets its context here, before loadState can read through it.
        PreferenceStore.setContext(this);

        Logger.debug("EssenzaApplication", "STARTING EssenzaApplication.");

        ColorUtility.setContext(this);

        // EventBus
        EventBus.getDefault().register(this);

        PayloadRepository.init(this);

        // Download Queue
        requestQueue = Volley.newRequestQueue(this);

        ModuleRepository.setAppContext(this);

        // AnalyticsTracker
        AnalyticsTracker.getInstance().initialize(this);

        // Notification-related
        PushNotificationDeviceTokenUtility.init(this);
        this.createNotificationChannel();
    }

    @Override
    public void onTerminate() {
        Logger.debug("EssenzaApplication", "TERMINATING EssenzaApplication.");

        // State is saved first inside shutdown, before pending requests are cancelled.
        shutdown();
        super.onTerminate();
    }

    /**
     * Both listeners are replaced together; refreshThenRun callbacks reach them on the main thread
     * from onPostExecute.
     */
    public void setReadyListeners(ReadyListener moduleListener, ReadyListener assetListener) {
        this.moduleListener = moduleListener;
        this.assetListener = assetListener;
    }

    public void clearReadyListeners() {
        this.moduleListener = null;
        this.assetListener = null;
    }

    private void shutdown() {
        // Saving comes first so the latest user and versions are written before the download
        // machinery is stopped.
        saveState();

        clearReadyListeners();

        PayloadRepository.cancelRequests();
        LocationTracker.stopClient();
        PushNotificationDeviceTokenUtility.unregister();

        // stop halts the queue's dispatchers, and cancelAll then drops the requests tagged with
        // this application.
        requestQueue.stop();
        requestQueue.cancelAll(this);

        // syncStarted stays set, so startSync will not run again for this application instance.
        isDownloading = false;
    }

    private void refreshThenRun(final Runnable callback) {
        // The status check runs on a background thread, and the callback runs in onPostExecute on
        // the main thread after isDownloading has been updated.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onTaskComplete(aVoid);
            }

            protected Void runInBackground(Void... params) {
                // Check for payloadLoadError and updating status
                if (PayloadRepository.hasLoadError()) {
                    // A payload load error ends the download state but leaves modulesLoading as it
                    // was, so initModules stays blocked.
                    isDownloading = false;
                } else if (isReady &&
                        PayloadRepository.isPayloadReady() &&
                        PayloadRepository.getPayload().getPartnerClient() != null &&
                        ModuleRepository.areAllModulesRunnable() &&
                        PayloadRepository.getPayload().getPartnerClient().areAllAssetsDownloaded(assetVersions)) {
                    isDownloading = false;

                    // Example: with every module runnable and every asset at a recorded version,
                    // isDownloading and modulesLoading both become false, letting the next
                    // refreshModules build a new downloader.
                    modulesLoading = false;
                } else {
                    // Anything not ready, including a missing asset version or a null partner
                    // client, keeps isDownloading true.
                    isDownloading = true;
                }

                return null;
            }

            protected void onTaskComplete(Void aVoid) {
                // The callback may be null, in which case only the status update happens.
                if (callback != null) {
                    callback.run();
                }
            }
        }.execute();
    }

    public void startSync() {
        // isDownloading also blocks a start while a refresh still reports downloading.
        if (!syncStarted && !isDownloading) {
            isDownloading = true;
            syncStarted = true;

            // When loading finishes, refreshModules starts the downloads if the payload is ready
            // by then; otherwise a later PayloadLoadedEvent does it.
            loadStateAsync();
        }
    }

    public void onEventMainThread(PayloadLoadedEvent event) {
        // Each loaded payload re-runs the refresh, which does nothing until the state is loaded
        // and the payload is ready.
        refreshModules();
    }

    public void onEventMainThread(DeviceRefreshedEvent event) {
        // applyDeviceRoles reads the device from the payload and would fail on an unready payload;
        // before loadState it would save the default user over the stored state, and refreshModules
        // applies the roles once the state is loaded.
        if (!isReady || !PayloadRepository.isPayloadReady()) {
            Logger.warn("EssenzaApplication", "Payload or saved state is not ready in DeviceRefreshedEvent, can not set roles from device.");
            return;
        }

        applyDeviceRoles();
    }

    /**
     * Applies the device roles and initializes the modules once the state is loaded and the payload is ready.
     */
    private void refreshModules() {
        if (isReady && PayloadRepository.isPayloadReady()) {
            // Roles are applied on every refresh, even when initModules returns early because a
            // downloader already exists.
            applyDeviceRoles();

            // Init modules
            initModules();
        }
    }

    private void notifyModuleReady() {
        if (moduleListener != null) {
            moduleListener.onReady();
        }
    }

    private void notifyAssetsReady() {
        if (assetListener != null) {
            assetListener.onReady();
        }
    }

    private void applyDeviceRoles() {
        User user = getCurrentUser();

        // Reads roles from the payload's device, so the payload must be ready; both callers check
        // that first.
        user.setRoleList(PayloadRepository.getPayload().getDevice().getRolesArray());

        saveState();

        reportUser();
    }

    private void handleDownloadError(VolleyError error) {
        // Adapts a Volley error to the common failure path using its message and cause.
        handleDownloadFailure(error.getMessage(), error.getCause());
    }

    private void handleDownloadFailure(String message, Throwable exception) {
        // On a download error we cancel the whole queue and turn off isDownloading
        Logger.error(
                "EssenzaApplication",
                String.format("Error downloading file! Cancelling queue! Error: %s", message),
                exception
        );
        // Only the module listener hears about failures, including asset failures routed through
        // handleDownloadError.
        if (moduleListener != null) {
            moduleListener.onError(message, exception);
        }

        // One failed file cancels the rest of the batch; modulesLoading stays set, so
        // refreshModules will not build a new downloader.
        requestQueue.cancelAll(this);
        this.isDownloading = false;
    }

    /**
     * Load user data from storage and assets if available.
     */
    private void loadStateAsync() {
        // Preferences are read on a background thread, and refreshModules then runs in
        // onPostExecute on the main thread, when isReady is already true.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onTaskComplete(aVoid);
            }

            protected Void runInBackground(Void... params) {
                loadState();

                return null;
            }

            protected void onTaskComplete(Void aVoid) {
                refreshModules();
            }
        }.execute();
    }

    /**
     * Load user data from storage and assets if available.
     */
    private void loadState() {
        // May give null when nothing is stored; getCurrentUser then supplies the default user.
        user = PreferenceStore.load("User_Key", new TypeToken<User>(){});

        if (user != null) {
            user.ensureRoleListPopulated();
        }

        // Null when the key is absent; an empty map replaces it below.
        assetVersions = PreferenceStore.load("Asset_Versions_Key", new TypeToken<ConcurrentHashMap<Integer, Integer>>(){});

        HashSet<Integer> visited = PreferenceStore.load("Visited_PCMIDS_Key", new TypeToken<HashSet<Integer>>(){});

        // The stored HashSet is copied into a concurrent set; an absent or empty stored set yields
        // an empty one.
        visitedPcmIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
        if (visited != null && visited.size() > 0) {
            visitedPcmIds.addAll(visited);
        }

        // Only create new objects if they don't exist.
        if (assetVersions == null) {
            assetVersions = new ConcurrentHashMap<>();
        }

        if (visitedPcmIds == null) {
            visitedPcmIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
        }

        // Set last, after every field is assigned, because refreshModules and the event handlers
        // treat it as the sign that the state is complete.
        isReady = true;
    }

    /**
     * Saves the user data to storage and assets if available.
     */
    private void saveState() {
        // User
        SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // Keys match those read by loadState; the user comes through getCurrentUser, so a default
        // user is written when none is loaded.
        sharedPrefsEditor.putString("User_Key", JsonSerializer.serialize(getCurrentUser()));
        sharedPrefsEditor.putString("Asset_Versions_Key", JsonSerializer.serialize(assetVersions));
        sharedPrefsEditor.putString("Visited_PCMIDS_Key", JsonSerializer.serialize(visitedPcmIds));

        // commit writes synchronously and blocks its caller, which is the main thread for the
        // setters and a background thread for module processing.
        sharedPrefsEditor.commit();

        ModuleRepository.saveModules();
    }

    private void initModules() {
        if (!modulesLoading) {
            modulesLoading = true;

            // Each listener object serves as both the success and the error callback for its file
            // type.
            ModuleDownloadListener moduleFileDownloadRequestListener = new ModuleDownloadListener();
            AssetDownloadListener assetFileDownloadRequestListener = new AssetDownloadListener();
            moduleLoader = AppFilesDownloader.create(new DownloadParams(
                    requestQueue,
                    this,
                    moduleFileDownloadRequestListener,
                    moduleFileDownloadRequestListener,
                    assetFileDownloadRequestListener,
                    assetFileDownloadRequestListener,
                    new ModuleReadyListener(),
                    assetVersions,
                    new AssetsReadyListener()
            ));
        }
    }

    private void reportUser() {
        // Sends the field directly, so it can be null before getCurrentUser is first called.
        CrashReporter.setUserDetails(user);
    }

    // Private Classes
    private class AssetDownloadListener implements Response.ErrorListener, Response.Listener<Asset> {

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.error("AssetFileDownloadRequestListener", "Error downloading asset file. Message: " + error.getMessage(), error.getCause());
            CrashReporter.logMessage("Error downloading asset file");
            handleDownloadError(error);
        }

        @Override
        public void onResponse(Asset asset) {
            // Records the version before saving, so the stored map shows this asset as current.
            assetVersions.put(asset.getID(), asset.getVersion());
            saveState();

            refreshThenRun(new Runnable() {
                @Override
                public void run() {
                    // Runs after the status refresh and notifies only when every asset of the
                    // partner client has a recorded version.
                    if (PayloadRepository.getPayload().getPartnerClient().areAllAssetsDownloaded(assetVersions)) {
                        notifyAssetsReady();
                    }
                }
            });
        }
    }

    private class ModuleReadyListener implements ReadyListener {
        @Override
        public void onReady() {
            // Re-checks the download status before telling the app's module listener.
            refreshThenRun(new Runnable() {
                @Override
                public void run() {
                    notifyModuleReady();
                }
            });
        }

        @Override
        public void onError(String message, Throwable exception) {
            // Errors here are only logged and sent to crash reporting, not forwarded to
            // moduleListener.
            Logger.error("ModuleReadyListener", String.format("Error in onReady. Message: %s", message), exception);
            CrashReporter.logMessage("Error in ModuleReadyListener");
        }
    }

    private class AssetsReadyListener implements ReadyListener {
        @Override
        public void onReady() {
            // Unlike AssetDownloadListener, notifies the asset listener without checking that all
            // assets are downloaded.
            refreshThenRun(new Runnable() {
                @Override
                public void run() {
                    notifyAssetsReady();
                }
            });
        }

        @Override
        public void onError(String message, Throwable exception) {
            Logger.error("AssetsReadyListener", String.format("Error in onReady. Message: %s", message), exception);
            CrashReporter.logMessage("Error in AssetsReadyListener");
        }
    }

    private class ModuleDownloadListener implements Response.ErrorListener, Response.Listener<PartnerClientModule> {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.error("ModuleFileDownloadRequestListener", "Error downloading module files. Message: " + error.getMessage(), error.getCause());
            CrashReporter.logMessage("Error downloading module files.");
            handleDownloadError(error);
        }

        @Override
        public void onResponse(final PartnerClientModule module) {
            // Process the files asynchronously
            new AsyncTask<Void, Void, OperationResult>() {
                @Override
                protected OperationResult doInBackground(Void... params) {
                    return runInBackground(params);
                }

                @Override
                protected void onPostExecute(OperationResult operationResult) {
                    onTaskComplete(operationResult);
                }

                protected OperationResult runInBackground(Void... params) {
                    Logger.info("EssenzaApplication", String.format("Finished downloading module zip file: %s for module id: %s", module.getPackageName(), module.getModuleID()));

                    // The zip is processed on the background thread; on failure the error is
                    // logged and reported but no module version is recorded.
                    final OperationResult operationResult = moduleLoader.processModuleZip(module);
                    if (!operationResult.isSuccess()) {
                        String message = String.format("Error in processModuleFileDownloadComplete. Message: %s", operationResult.getMessage());
                        Logger.error("EssenzaApplication", message, operationResult.getError());
                        CrashReporter.logMessage(message);
                    } else {
                        Logger.info("ModuleFileDownloadRequestListener", String.format("Module is runnable, saving state and calling onModuleReady(). Name: %s, PCMID: %s, MID: %s",
                                                                                        module.getName(),
                                                                                        module.getID(),
                                                                                        module.getModuleID()));
                        // Only a successfully processed module has its version recorded and saved,
                        // still off the main thread.
                        ModuleRepository.setModuleVersionDownloaded(module.getModuleID(), module.getVersion());
                        saveState();
                    }

                    return operationResult;
                }

                protected void onTaskComplete(final OperationResult operationResult) {
                    // After the status refresh, a failure cancels the queue through
                    // handleDownloadFailure and a success notifies the module listener.
                    refreshThenRun(new Runnable() {
                        @Override
                        public void run() {
                            if (!operationResult.isSuccess()) {
                                handleDownloadFailure(operationResult.getMessage(), operationResult.getError());
                            } else {
                                notifyModuleReady();
                            }
                        }
                    });
                }

            }.execute();
        }
    }
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications posted with this ID go to the channel built here.
            String channelId = "CHANNEL_ID";
            CharSequence name = "Default";
            String description = "All notifications for this app come in through this channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);

            // Setting the sound on the channel
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // Reads the ringtone URI from default shared preferences under the
            // pref_notificationRingtone key; an absent or empty value leaves the channel's default
            // sound.
            String ringtone = sharedPreferences.getString(getString(R.string.pref_notificationRingtone), null);
            if (ringtone != null && !ringtone.isEmpty()) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();
                // Set the sound for the channel
                channel.setSound(Uri.parse(ringtone), audioAttributes);
            }
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
