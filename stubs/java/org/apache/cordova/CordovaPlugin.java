// Stand-in for Apache Cordova's CordovaPlugin (cordova-android): base class of a native plugin
// that web pages call with cordova.exec(success, fail, service, action, args).
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * PluginManager sets cordova and webView once, before the plugin's first use. One instance
 * serves one web view.
 */
public class CordovaPlugin {
    public CordovaWebView webView;
    public CordovaInterface cordova;
    private String serviceName;

    final void privateInitialize(String serviceName, CordovaInterface cordova, CordovaWebView webView) {
        this.serviceName = serviceName;
        this.cordova = cordova;
        this.webView = webView;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Called with the page's arguments as JSON text; parses them and calls the JSONArray form.
     *
     * @return Whether the action is known. An unknown action gets an error reply.
     */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return execute(action, new JSONArray(rawArgs), callbackContext);
    }

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return execute(action, new CordovaArgs(args), callbackContext);
    }

    /**
     * Plugins override one of the execute forms; this one knows no action.
     */
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /**
     * Asked before the page navigates to the URL; true means the plugin has handled it and the
     * web view does not load it.
     */
    public boolean onOverrideUrlLoading(String url) {
        return false;
    }

    /**
     * Whether the page may navigate to the URL inside the web view; null leaves the decision to
     * the other plugins, and in the end only file: URLs open inside it.
     */
    public Boolean shouldAllowNavigation(String url) {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
