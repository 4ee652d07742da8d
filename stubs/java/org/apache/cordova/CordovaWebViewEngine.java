// Stand-in for Apache Cordova's CordovaWebViewEngine (cordova-android): the android.webkit.WebView
// that a CordovaWebViewImpl drives, made by CordovaWebViewImpl.createEngine.
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

/**
 * Owns the WebView, created with the context it is given.
 */
public class CordovaWebViewEngine {
    final WebView webView;

    CordovaWebViewEngine(Context context) {
        this.webView = new WebView(context);
    }
}
