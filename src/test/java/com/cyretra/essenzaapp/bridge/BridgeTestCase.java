package com.cyretra.essenzaapp.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyretra.essenzaapp.AppTestCase;
import com.cyretra.essenzaapp.MainActivity;
import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;
import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;
import com.cyretra.essenzaapp.views.WebViewRegistry;

import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import memberclicks.aira.org.R;

/**
 * Starts the app until every module can run, opens module pages from the drawer and calls the
 * EssenzaCordovaPlugin bridge as a page's cordova.exec does, reading the replies it sends back.
 * Robolectric ends each test with Application.onTerminate, which stops PayloadRepository's request
 * queue, and the repository lives on in statics: only the first test of a class can talk to the
 * API server after the start.
 */
abstract class BridgeTestCase extends AppTestCase {
    protected MainActivity activity;
    private int nextCallbackId;

    protected MainActivity startReady() {
        activity = startApp();
        waitFor("the payload, assets and modules", () -> PayloadRepository.isPayloadReady()
                && PayloadRepository.getPayload().getDevice() != null
                && activity.getEssenzaApplication().areAllAssetsReady()
                && ModuleRepository.areAllModulesRunnable()
                && drawerRows().getAdapter() != null);
        return activity;
    }

    /**
     * Lets the app's background tasks finish here, so their results don't reach the next test of
     * the class.
     */
    @After
    public void finishBackgroundWork() {
        waitFor("background tasks", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getQueue().isEmpty());
    }

    protected ListView drawerRows() {
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    /** Taps the module's drawer row and returns the web view of the page that opens. */
    protected WebView openFromDrawer(int pcmId) {
        ListView rows = drawerRows();
        for (int position = 0; position < rows.getAdapter().getCount(); position++) {
            Object row = rows.getAdapter().getItem(position);
            if (row instanceof NavigationItem && ((NavigationItem) row).getPartnerClientModule() != null
                    && ((NavigationItem) row).getPartnerClientModule().getID() == pcmId) {
                rows.performItemClick(null, position, position);
                return pageOf(pcmId);
            }
        }
        throw new AssertionError("No drawer row for module " + pcmId);
    }

    /** Waits until the module's page shows and returns its web view. */
    protected static WebView pageOf(int pcmId) {
        waitFor("module page " + pcmId, () -> FragmentUtility.getCurrentFragmentTag().equals("Module_Fragment" + pcmId)
                && WebViewRegistry.getWebView(pcmId) != null);
        return (WebView) WebViewRegistry.getWebView(pcmId).getView();
    }

    /**
     * Calls the action through the page's "cordovaBridge" on a thread of its own, as WebView does,
     * then runs the main looper; returns the callback id.
     */
    protected String send(WebView page, String action, String argsJson) throws InterruptedException {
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
        thread.join();
        if (failure.get() != null) {
            throw failure.get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return callbackId;
    }

    /** Calls the action and returns its success reply. */
    protected String call(WebView page, String action, String argsJson) throws Exception {
        return reply(page, send(page, action, argsJson), true);
    }

    /** Waits for cordova.callbackFromNative for the call, checks ok and returns the message. */
    protected static String reply(WebView page, String callbackId, boolean ok) throws JSONException {
        String start = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ", ";
        waitFor("the reply to " + callbackId, () -> lastJavascript(page).startsWith(start));
        String script = lastJavascript(page);
        assertEquals(script, start + ok, script.substring(0, start.length() + Boolean.toString(ok).length()));
        return new JSONArray("[" + script.substring(script.indexOf(", ", start.length()) + 2, script.length() - 2) + "]").getString(0);
    }

    protected static String lastJavascript(WebView page) {
        return String.valueOf(shadowOf(page).getLastEvaluatedJavascript());
    }
}
