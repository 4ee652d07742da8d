/*
 * Process-wide static map from an integer index to a WebViewState holding that index's Cordova web
 * view and last page URL. Getters return null for unknown indexes without creating state, while
 * the putters create state on demand through getOrCreateState. Entries stay until removeState,
 * clearAll or retainOnly drops them.
 */
package com.cyretra.essenzaapp.views;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.cordova.CordovaWebViewImpl;

public class WebViewRegistry {

    /**
     * ConcurrentHashMap rejects null keys, so passing a null index to any method here throws
     * NullPointerException.
     */
    private static final ConcurrentMap<Integer,WebViewState> webViews = new ConcurrentHashMap<>();

    public static CordovaWebViewImpl getWebView(Integer index) {
        WebViewState state = findState(index);
        return state == null ? null : state.getWebView();
    }

    private static WebViewState findState(Integer index) {
        return webViews.containsKey(index) ? webViews.get(index) : null;
    }

    public static void putWebView(Integer index, CordovaWebViewImpl webView) {
        // The put afterwards stores the same object that getOrCreateState already placed in the
        // map.
        WebViewState state = getOrCreateState(index);
        state.setWebView(webView);
        webViews.put(index, state);
    }

    public static void putPageUrl(Integer index, String url) {
        WebViewState state = getOrCreateState(index);
        state.setPageUrl(url);
        webViews.put(index, state);
    }

    public static String getPageUrl(Integer index) {
        WebViewState state = findState(index);
        return state == null ? null : state.getPageUrl();
    }

    /**
     * Two threads that both miss get the same state: only the first put of a new one is kept.
     */
    public static WebViewState getOrCreateState(Integer index) {
        WebViewState state = findState(index);
        if(state == null) {
            WebViewState created = new WebViewState();
            state = webViews.putIfAbsent(index, created);
            if(state == null) {
                state = created;
            }
        }
        return state;
    }

    public static void removeState(Integer index) {
        webViews.remove(index);
    }

    public static void clearAll() {
        webViews.clear();
    }

    /**
     * ConcurrentHashMap's key set allows removal during iteration. With keys 1, 2 and 3 and index
     * 2, only 2 is left; an index that is absent empties the map.
     */
    public static void retainOnly(Integer index) {
        for(Integer item : webViews.keySet()) {
            if(!item.equals(index))
                webViews.remove(item);
        }
    }
}
