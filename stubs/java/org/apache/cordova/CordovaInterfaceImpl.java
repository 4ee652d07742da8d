// Stand-in for Apache Cordova's CordovaInterfaceImpl (cordova-android): the CordovaInterface an
// activity keeps and feeds with its activity and permission results.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import org.json.JSONException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity must pass its startActivityForResult request codes to setActivityResultRequestCode
 * and its results to onActivityResult and onRequestPermissionResult. A result is delivered to the
 * registered plugin only when its request code is the one last recorded.
 */
public class CordovaInterfaceImpl implements CordovaInterface {
    private static final String CALLBACK_SERVICE_KEY = "cordova.callbackService";
    private static final String REQUEST_CODE_KEY = "cordova.requestCode";

    protected Activity activity;
    protected ExecutorService threadPool;
    protected CordovaPlugin activityResultCallback;
    protected int activityResultRequestCode = -1;
    protected String savedCallbackService;
    private final SparseArray<CordovaPlugin> permissionCallbacks = new SparseArray<>();

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
        this.threadPool = Executors.newCachedThreadPool();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
        setActivityResultCallback(plugin);
        setActivityResultRequestCode(requestCode);
        activity.startActivityForResult(intent, requestCode);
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

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        permissionCallbacks.put(requestCode, plugin);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Hands the answer to the plugin that asked with this request code; other codes are ignored.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        CordovaPlugin callback = permissionCallbacks.get(requestCode);
        if (callback != null) {
            permissionCallbacks.remove(requestCode);
            callback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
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
