package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;
import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;
import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.AssetExtractor;
import com.cyretra.essenzaapp.download.FragmentUtility;
import com.cyretra.essenzaapp.notifications.PushNotificationGcmListenerService;
import com.cyretra.essenzaapp.views.WebViewRegistry;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.cordova.CordovaWebViewImpl;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import memberclicks.aira.org.R;
import stubserver.StubApiServer;

/**
 * Starts the stand-in API server once per test run, points the app at it and starts MainActivity
 * as the launcher does; then acts as a user (drawer rows, home tiles) or a module page (its
 * cordova.exec calls through the EssenzaCordovaPlugin bridge) would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static StubApiServer server;

    static {
        try {
            server = StubApiServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AppConfig.apiBaseUrl = server.baseUrl();
    }

    protected ActivityController<MainActivity> controller;
    private int nextCallbackId;

    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Starts the app and waits until the payload with its device, the assets, every module and the drawer rows are ready. */
    protected MainActivity startReadyApp() {
        MainActivity activity = startApp();
        waitFor("the payload, assets, modules and drawer", () -> PayloadRepository.isPayloadReady()
                && PayloadRepository.getPayload().getDevice() != null && activity.getEssenzaApplication().areAllAssetsReady()
                && allModulesRunnable() && !titles(drawerRows()).isEmpty());
        return activity;
    }

    /**
     * Lets the app's background tasks finish, so their results don't reach the next test of the
     * class, and ends the activity, so it no longer hears the app's events.
     */
    @After
    public void closeApp() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("background tasks", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        if (controller != null) {
            controller.close();
        }
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** True once every module of the payload is runnable (ModuleRepository.areAllModulesRunnable() holds while it knows none). */
    protected static boolean allModulesRunnable() {
        for (PartnerClientModule module : PayloadRepository.getPayload().getPartnerClient().getModules()) {
            if (!ModuleRepository.isModuleRunnable(module.getModuleID())) {
                return false;
            }
        }
        return true;
    }

    /** The drawer's list: the NavigationDrawerFragment's view, which takes the fragment's id. */
    protected ListView drawerRows() {
        return (ListView) controller.get().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    /** The titles of the list's rows or tiles, in order, leaving out headers. */
    protected static List<String> titles(AdapterView<?> list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof NavigationItem) {
                titles.add(((NavigationItem) list.getAdapter().getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** Taps the row or tile with that title once it shows, as the user does. */
    protected static void click(AdapterView<?> list, String title) {
        waitFor("the row " + title, () -> titles(list).contains(title));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NavigationItem && title.equals(((NavigationItem) item).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    protected void clickRow(String title) {
        click(drawerRows(), title);
    }

    /** Taps the module's drawer row and returns the web view of its page. */
    protected WebView openFromDrawer(int pcmId) {
        clickRow(PayloadRepository.getPayload().getPartnerClient().getPartnerClientModuleById(pcmId).getName());
        return page(pcmId);
    }

    /** Waits until the module's page shows and returns its web view. */
    protected static WebView page(int pcmId) {
        waitFor("module page " + pcmId, () -> FragmentUtility.isCurrentFragment("Module_Fragment" + pcmId)
                && WebViewRegistry.getWebView(pcmId) != null);
        return (WebView) WebViewRegistry.getWebView(pcmId).getView();
    }

    /**
     * Calls the action as the page's cordova.exec does, through its "cordovaBridge" on a thread of
     * its own as WebView does, then runs the main looper; returns the callback id.
     */
    protected String send(WebView page, String action, String argsJson) {
        String callbackId = "EssenzaCordovaPlugin" + (++nextCallbackId);
        CordovaWebViewImpl.JavascriptBridge bridge = (CordovaWebViewImpl.JavascriptBridge) shadowOf(page).getJavascriptInterface("cordovaBridge");
        AtomicReference<RuntimeException> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                bridge.exec("EssenzaCordovaPlugin", action, callbackId, argsJson);
            } catch (RuntimeException e) {
                failure.set(e);
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure.get() != null) {
            throw failure.get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return callbackId;
    }

    /** Calls the action and returns its success reply. */
    protected String call(WebView page, String action, String argsJson) {
        return reply(page, send(page, action, argsJson), true);
    }

    /** Waits for cordova.callbackFromNative for the call, checks ok and returns the message (null for null). */
    protected static String reply(WebView page, String callbackId, boolean ok) {
        String start = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ", ";
        waitFor("the reply to " + callbackId, () -> lastJavascript(page).startsWith(start));
        String script = lastJavascript(page);
        assertEquals(script, start + ok, script.substring(0, start.length() + Boolean.toString(ok).length()));
        try {
            JSONArray message = new JSONArray("[" + script.substring(script.indexOf(", ", start.length()) + 2, script.length() - 2) + "]");
            return message.isNull(0) ? null : message.getString(0);
        } catch (JSONException e) {
            throw new IllegalStateException(script, e);
        }
    }

    protected static String lastJavascript(WebView page) {
        return String.valueOf(shadowOf(page).getLastEvaluatedJavascript());
    }

    /** A push message as the GCM stand-in delivers it; returns the notification shown, or null. */
    protected static Notification receivePush(String moduleId) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Intent message = new Intent().putExtra("from", "sender").putExtra("text", "Events start at six").putExtra("o", moduleId).putExtra("i", "77");
        Robolectric.buildService(PushNotificationGcmListenerService.class, message).create().startCommand(0, 1);
        return shadowOf(manager).getNotification(1);
    }

    /**
     * A call to the stand-in API as the own client 4127, as its back office would make it: a POST
     * of the body, or a GET for null; returns the answer.
     */
    protected static String api(String path, String postBody) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                    .encodeToString("member-app-4127:phone-secret-4127".getBytes(StandardCharsets.UTF_8)));
            if (postBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream body = connection.getOutputStream()) {
                    body.write(postBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            assertEquals(200, connection.getResponseCode());
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** This device's record on the stand-in server. */
    protected static JsonObject serverDevice() {
        return JsonParser.parseString(api(devicePath(), null)).getAsJsonObject();
    }

    /** The devices call for this device, to which a query part can be added. */
    protected static String devicePath() {
        return "devices?essenzaUniqueId=" + PayloadRepository.getPayload().getDevice().getEssenzaUniqueId();
    }

    /**
     * The bundled payload as the app saves it after a load from the stand-in server, refreshed the
     * given hours ago, with a new device, then changed by edit.
     */
    protected static String cachedPayload(int hoursAgo, Consumer<JsonObject> edit) {
        MobileAppPayload payload = MobileAppPayload.GetFromJsonString(
                AssetExtractor.readAssetAsString(RuntimeEnvironment.getApplication(), "initialPayload.json"));
        payload.setDateRefreshed(DateTime.now().minusHours(hoursAgo));
        JsonObject json = JsonParser.parseString(payload.toJsonString()).getAsJsonObject();
        json.addProperty("FileServerUrl", server.baseUrl().replace("v1/", "files/"));
        json.addProperty("AssetFileServerUrl", server.baseUrl().replace("v1/", "assets/"));
        JsonObject device = new JsonObject();
        device.addProperty("EssenzaUniqueId", UUID.randomUUID().toString());
        json.add("Device", device);
        edit.accept(json);
        return json.toString();
    }

    protected static JsonObject settings(JsonObject payload) {
        return payload.getAsJsonObject("AppSettings");
    }
}
