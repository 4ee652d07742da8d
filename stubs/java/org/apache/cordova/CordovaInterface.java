// Stand-in for Apache Cordova's CordovaInterface (cordova-android): what a plugin may ask of the
// activity that hosts its web view.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/**
 * The activity, a shared thread pool, and activity-result and permission-result routing to the
 * plugin that asked.
 */
public interface CordovaInterface {

    Activity getActivity();

    ExecutorService getThreadPool();

    /**
     * Starts the activity; its result goes to the plugin's onActivityResult.
     */
    void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode);

    /**
     * The plugin receives the result of the next activity started for a result.
     */
    void setActivityResultCallback(CordovaPlugin plugin);

    /**
     * Asks for the permissions; the answer goes to the plugin's onRequestPermissionResult.
     */
    void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions);
}
