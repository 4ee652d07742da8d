// Stand-in for Apache Cordova's CordovaInterface (cordova-android): what a plugin may ask of the
// activity that hosts its web view.
package org.apache.cordova;

import android.app.Activity;

/**
 * The activity, and activity-result routing to the plugin that asked.
 */
public interface CordovaInterface {

    Activity getActivity();

    /**
     * The plugin receives the result of the next activity started for a result.
     */
    void setActivityResultCallback(CordovaPlugin plugin);
}
