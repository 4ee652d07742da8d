// Stand-in for Apache Cordova's PluginManager (cordova-android): the plugins of one web view.
package org.apache.cordova;

import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates each plugin the first time its service is asked for (onload ones and given instances
 * at once), keeps it for the life of the web view, runs the page's exec calls on it, and asks the
 * plugins, in entry order, about the page's navigation.
 */
public class PluginManager {
    private static final String TAG = "PluginManager";

    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final Map<String, PluginEntry> entries = new LinkedHashMap<>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();

    PluginManager(CordovaWebView webView, CordovaInterface cordova, Collection<PluginEntry> pluginEntries) {
        this.webView = webView;
        this.cordova = cordova;
        for (PluginEntry entry : pluginEntries) {
            entries.put(entry.service, entry);
        }
    }

    /**
     * Drops the plugins made so far and creates the onload ones again.
     */
    synchronized void startupPlugins() {
        plugins.clear();
        for (PluginEntry entry : entries.values()) {
            if (entry.onload) {
                getPlugin(entry.service);
            }
        }
    }

    /**
     * Returns the plugin for the service (feature name), creating and initializing it on first
     * use, or null when no feature has that name or its class cannot be created.
     */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            PluginEntry entry = entries.get(service);
            if (entry == null) {
                return null;
            }
            plugin = entry.plugin;
            if (plugin == null) {
                try {
                    plugin = (CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException | ClassCastException e) {
                    Log.e(TAG, "Cannot create plugin " + entry.pluginClass, e);
                    return null;
                }
            }
            plugins.put(service, plugin);
            plugin.privateInitialize(service, cordova, webView);
        }
        return plugin;
    }

    /**
     * Runs one cordova.exec call on the calling thread. An unknown service or action, or
     * arguments that are not a JSON array, get an error reply.
     */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.error("Unknown service: " + service);
            return;
        }
        try {
            if (!plugin.execute(action, rawArgs, callbackContext)) {
                callbackContext.error("Unknown action: " + action);
            }
        } catch (JSONException e) {
            callbackContext.error("Invalid arguments: " + e.getMessage());
        }
    }

    /**
     * True when a plugin has handled the navigation itself.
     */
    boolean onOverrideUrlLoading(String url) {
        for (CordovaPlugin plugin : createdPlugins()) {
            if (plugin.onOverrideUrlLoading(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first plugin with an answer decides; without one only file: URLs are allowed.
     */
    boolean shouldAllowNavigation(String url) {
        for (CordovaPlugin plugin : createdPlugins()) {
            Boolean allowed = plugin.shouldAllowNavigation(url);
            if (allowed != null) {
                return allowed;
            }
        }
        return url.startsWith("file:");
    }

    private synchronized List<CordovaPlugin> createdPlugins() {
        List<CordovaPlugin> result = new ArrayList<>();
        for (String service : entries.keySet()) {
            if (plugins.containsKey(service)) {
                result.add(plugins.get(service));
            }
        }
        return result;
    }
}
