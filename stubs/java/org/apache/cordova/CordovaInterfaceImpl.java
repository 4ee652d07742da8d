// Stand-in for Apache Cordova's CordovaInterfaceImpl (cordova-android): the CordovaInterface an
// activity keeps and feeds with its activity and permission results.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

/**
 * The activity must pass its startActivityForResult request codes to setActivityResultRequestCode
 * and its results to onActivityResult and onRequestPermissionResult. A result is delivered to the
 * registered plugin only when its request code is the one last recorded.
 */
public class CordovaInterfaceImpl implements CordovaInterface {
    private static final String CALLBACK_SERVICE_KEY = "cordova.callbackService";
    private static final String REQUEST_CODE_KEY = "cordova.requestCode";

    protected Activity activity;
    protected CordovaPlugin activityResultCallback;
    protected int activityResultRequestCode = -1;
    protected String savedCallbackService;

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    public void setActivityResultRequestCode(int requestCode) {
        activityResultRequestCode = requestCode;
    }

    /**
     * Hands the result to the registered plugin, which is then unregistered. Returns whether a
     * plugin received it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        if (callback == null || requestCode != activityResultRequestCode) {
            return false;
        }
        activityResultCallback = null;
        activityResultRequestCode = -1;
        callback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }

    /**
     * No plugin here asks for permissions, so no answer has a plugin to go to.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
    }

    /**
     * Saves which plugin waits for an activity result, so a recreated activity can deliver it.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (activityResultCallback != null) {
            outState.putString(CALLBACK_SERVICE_KEY, activityResultCallback.getServiceName());
            outState.putInt(REQUEST_CODE_KEY, activityResultRequestCode);
        }
    }

    /**
     * Reads back what onSaveInstanceState saved. The waiting plugin is registered again when a
     * web view with that plugin calls onCordovaInit.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        savedCallbackService = savedInstanceState.getString(CALLBACK_SERVICE_KEY);
        if (savedCallbackService != null) {
            activityResultRequestCode = savedInstanceState.getInt(REQUEST_CODE_KEY, -1);
        }
    }

    /**
     * Called by the host once a web view's plugins are set up.
     */
    public void onCordovaInit(PluginManager pluginManager) {
        if (savedCallbackService != null) {
            CordovaPlugin plugin = pluginManager.getPlugin(savedCallbackService);
            if (plugin != null) {
                activityResultCallback = plugin;
                savedCallbackService = null;
            }
        }
    }
}
