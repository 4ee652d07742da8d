/*
 * Base class for bridge actions. initialize stores the plugin id, Cordova interface, arguments and
 * callback. execute then calls the subclass's perform, and perform reaches its inputs and the host
 * through the protected helpers. The helpers resolve the activity from the Cordova interface, the
 * module id from the plugin id, and partner data from PayloadRepository's payload. initialize must
 * run before execute, because every helper except getPartnerClient and getMobileAppPayload reads a
 * stored field.
 */
package com.cyretra.essenzaapp.bridge.actions;

import android.content.Intent;

import com.cyretra.essenzaapp.EssenzaActivity;
import com.cyretra.essenzaapp.EssenzaApplication;
import com.cyretra.essenzaapp.MainActivity;
import com.cyretra.essenzaapp.bridge.ModuleBridge;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.data.models.core.PartnerClient;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;

public abstract class CordovaAction {
    private CordovaInterface cordova;
    private CordovaArgs args;
    private CallbackContext callback;
    private String pluginId;
    private PartnerClientModule partnerClientModule;


    public void initialize(String pluginId, CordovaInterface cordova, CordovaArgs args, CallbackContext callback) {
        this.pluginId = pluginId;
        this.cordova = cordova;
        this.args = args;
        this.callback = callback;
    }

    /**
     * Runs perform synchronously on the calling thread; UiThreadAction overrides this to switch
     * threads.
     */
    public void execute() {
        this.perform();
    }

    /**
     * Does nothing unless a subclass overrides it to handle an activity result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    protected abstract void perform();

    protected CordovaArgs getArgs() {
        return args;
    }

    protected EssenzaActivity getActivity() {
        return (EssenzaActivity)cordova.getActivity();
    }

    /**
     * Casts the host activity to MainActivity; a host activity of any other type makes this throw
     * ClassCastException.
     */
    protected ModuleBridge getMainActivity() {
        return (MainActivity)getActivity();
    }

    protected String getPluginId() {
        return pluginId;
    }

    protected EssenzaApplication getApplication() {
        return getActivity().getEssenzaApplication();
    }

    protected PartnerClient getPartnerClient() {
        return PayloadRepository.getPayload().getPartnerClient();
    }

    protected PartnerClientModule getPartnerClientModule() {
        // Caches the module after the first non-null lookup; if the lookup returns null, it is
        // repeated on the next call.
        if (partnerClientModule == null) {
            partnerClientModule = getPartnerClient().getPartnerClientModuleById(getModuleId());
        }

        return partnerClientModule;
    }

    // The plugin id holds the numeric id of the calling module.
    protected int getModuleId() {
        // Throws NumberFormatException if the id is not a plain integer, for example "12" works
        // but "mod12" or null does not.
        return Integer.parseInt(getPluginId());
    }

    protected MobileAppPayload getMobileAppPayload() {
        return PayloadRepository.getPayload();
    }

    /**
     * Reports a string result back to module code through the callback stored by initialize.
     */
    protected void success(String result) {
        callback.success(result);
    }
}
