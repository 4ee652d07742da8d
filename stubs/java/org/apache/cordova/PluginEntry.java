// Stand-in for Apache Cordova's PluginEntry (cordova-android): one <feature> of config.xml, or a
// plugin instance the app adds itself.
package org.apache.cordova;

/**
 * A plugin the page can call: the service (feature) name, the Java class that implements it and
 * whether it is created as soon as the web view is set up. An entry made from an instance uses
 * that instance, which is set up with the web view.
 */
public class PluginEntry {
    public final String service;
    public final String pluginClass;
    public final boolean onload;
    public final CordovaPlugin plugin;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
        this.plugin = null;
    }

    public PluginEntry(String service, CordovaPlugin plugin) {
        this.service = service;
        this.pluginClass = plugin.getClass().getName();
        this.onload = true;
        this.plugin = plugin;
    }
}
