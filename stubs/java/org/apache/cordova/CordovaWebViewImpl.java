// Stand-in for Apache Cordova's CordovaWebViewImpl (cordova-android): an android.webkit.WebView
// whose page can call the app's plugins through cordova.exec.
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

/**
 * Drives the engine's WebView. init gives the page the Java object "cordovaBridge" (a
 * JavascriptBridge) and, each time a page finishes loading, a small script that defines
 * cordova.exec(success, fail, service, action, args) over it and fires the document's
 * "deviceready" event. Replies come back through CallbackContext as
 * cordova.callbackFromNative(callbackId, ok, message). A navigation that no plugin handles or
 * allows, other than to a file: URL, is opened in another app.
 */
public class CordovaWebViewImpl implements CordovaWebView {
    private static final String TAG = "CordovaWebViewImpl";
    private static final String BRIDGE_NAME = "cordovaBridge";

    /**
     * Defines cordova.exec once per page. Callbacks are kept by id until the first reply.
     */
    private static final String BRIDGE_SCRIPT = "(function() {"
            + "if (window.cordova && window.cordova.callbackFromNative) return;"
            + "var cordova = window.cordova = window.cordova || {};"
            + "var callbacks = {};"
            + "var nextId = 0;"
            + "cordova.exec = function(success, fail, service, action, args) {"
            + "  var callbackId = service + (++nextId);"
            + "  callbacks[callbackId] = {success: success, fail: fail};"
            + "  " + BRIDGE_NAME + ".exec(service, action, callbackId, JSON.stringify(args || []));"
            + "};"
            + "cordova.callbackFromNative = function(callbackId, ok, message) {"
            + "  var callback = callbacks[callbackId];"
            + "  if (!callback) return;"
            + "  delete callbacks[callbackId];"
            + "  var target = ok ? callback.success : callback.fail;"
            + "  if (typeof target === 'function') target(message);"
            + "};"
            + "document.dispatchEvent(new Event('deviceready'));"
            + "})();";

    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PluginManager pluginManager;

    public CordovaWebViewImpl(CordovaWebViewEngine engine) {
        this.webView = engine.webView;
    }

    /**
     * The WebView is created with this context, normally the hosting activity. No preference
     * changes the engine here.
     */
    public static CordovaWebViewEngine createEngine(Context context, CordovaPreferences preferences) {
        return new CordovaWebViewEngine(context);
    }

    /**
     * Must run on the main thread, before the first load. The caller then passes
     * getPluginManager() to CordovaInterfaceImpl.onCordovaInit.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        pluginManager = new PluginManager(this, cordova, pluginEntries);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Module pages are files on the device.
        webView.getSettings().setAllowFileAccess(true);
        webView.addJavascriptInterface(new JavascriptBridge(), BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (pluginManager.onOverrideUrlLoading(url)) {
                    return true;
                }
                if (pluginManager.shouldAllowNavigation(url)) {
                    return false;
                }
                openExternally(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.evaluateJavascript(BRIDGE_SCRIPT, null);
            }
        });
        pluginManager.startupPlugins();
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public void loadUrl(final String url) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void loadUrlIntoView(String url, boolean recreatePlugins) {
        if (recreatePlugins) {
            pluginManager.startupPlugins();
        }
        loadUrl(url);
    }

    @Override
    public void sendJavascript(final String statement) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(statement, null);
            }
        });
    }

    public void handleDestroy() {
        webView.destroy();
    }

    private void openExternally(String url) {
        try {
            webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app opens " + url, e);
        }
    }

    /**
     * Runs at once on the main thread; from any other thread it is posted there.
     */
    private void runOnMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    /**
     * The object the page sees as cordovaBridge. WebView calls it on its own background thread,
     * and the plugin runs there.
     */
    public class JavascriptBridge {
        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String argsJson) {
            pluginManager.exec(service, action, callbackId, argsJson);
        }
    }
}
