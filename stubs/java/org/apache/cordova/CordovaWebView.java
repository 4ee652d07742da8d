// Stand-in for Apache Cordova's CordovaWebView (cordova-android): the web view as plugins see it.
package org.apache.cordova;

import android.view.View;

import java.util.List;

/**
 * A web view whose page can call the plugins listed at init through cordova.exec.
 */
public interface CordovaWebView {

    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    View getView();

    /**
     * Loads the URL as it is; a "javascript:" URL runs its script in the current page.
     */
    void loadUrl(String url);

    /**
     * Loads a page; with recreatePlugins the plugins made so far are replaced by new ones.
     */
    void loadUrlIntoView(String url, boolean recreatePlugins);

    /**
     * Runs the script in the page on the main thread.
     */
    void sendJavascript(String statement);

    PluginManager getPluginManager();
}
