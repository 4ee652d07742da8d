/*
 * Bridges Cordova exec calls to native handlers. execute asks CordovaActionFactory for a handler
 * matching the action name, runs it, and keeps it so activity results can be routed back.
 */
package com.cyretra.essenzaapp.plugins;

import android.content.Intent;

import com.cyretra.essenzaapp.bridge.CordovaActionFactory;
import com.cyretra.essenzaapp.bridge.actions.CordovaAction;
import com.cyretra.essenzaapp.download.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;

public class EssenzaCordovaPlugin extends CordovaPlugin {

    /**
     * Only the most recent handler is kept, so an activity result reaches whichever action ran
     * last.
     */
    private CordovaAction actionHandler;
    /**
     * Null until setPluginId is called; passed to every handler the factory creates.
     */
    private String pluginId;

    /**
     * Executes the request.
     *
     * @param action   The action to execute.
     * @param data     The exec() arguments, wrapped with some Cordova helpers.
     * @return         Whether a handler was found for the action.
     */
    @Override
    public boolean execute(String action, CordovaArgs data, CallbackContext callbackContext) {
        boolean handled = false;
        // Calls named log skip this entry, so web-side logging does not also add a verbose line
        // here.
        if(!action.equals("log")) {
            Logger.verbose(TAG, String.format("In execute. action: %s pluginId: %s", action, pluginId));
        }

        actionHandler = CordovaActionFactory.create(action, pluginId, cordova, data, callbackContext);

        // Registered on every call before the handler runs, so results from an activity the
        // handler starts come back to onActivityResult below.
        cordova.setActivityResultCallback(this);

        // A null handler means the factory had nothing for this action, and false goes back to
        // Cordova.
        if(actionHandler != null) {
            actionHandler.execute();
            handled = true;
        }
        return handled;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if(actionHandler != null) {
            actionHandler.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void setPluginId(int pluginId) {
        this.pluginId = Integer.toString(pluginId);
    }

    private static final String TAG = "EssenzaCordovaPlugin";
}
