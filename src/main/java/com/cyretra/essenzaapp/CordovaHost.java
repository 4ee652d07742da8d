/*
 * Wraps a Cordova interface around an activity and, during construction, parses the app's Cordova
 * config to keep its preferences and plugin entries. The preferences are overlaid with the
 * launching intent's extras. A static holder keeps the instance built by the latest init call, and
 * getInstance returns null until init has run.
 */
package com.cyretra.essenzaapp;

import android.app.Activity;

import java.util.ArrayList;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginEntry;

public class CordovaHost extends CordovaInterfaceImpl {

    /**
     * Volatile, so a thread calling getInstance sees the instance written inside init's
     * synchronized block.
     */
    private static volatile CordovaHost instance;

    protected CordovaPreferences preferences;
    protected ArrayList<PluginEntry> pluginEntries;
    private ConfigXmlParser configParser;

    public CordovaHost(Activity activity) {
        super(activity);
        loadConfig();
    }

    public static void init(Activity activity) {
        synchronized (CordovaHost.class) {
            instance = new CordovaHost(activity);
        }
    }

    public static CordovaHost getInstance() {
        return instance;
    }

    private void loadConfig() {
        this.configParser = new ConfigXmlParser();
        this.configParser.parse(this.getActivity());
        preferences = this.configParser.getPreferences();
        preferences.setPreferencesBundle(activity.getIntent().getExtras());
        pluginEntries = this.configParser.getPluginEntries();
    }

    public CordovaPreferences getPreferences() {
        return preferences;
    }

    public ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }
}
