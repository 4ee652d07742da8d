// Stand-in for Apache Cordova's CallbackContext (cordova-android): the reply channel of one exec
// call, which reaches the page's success or fail callback.
package org.apache.cordova;

import org.json.JSONObject;

/**
 * Each reply runs cordova.callbackFromNative(callbackId, ok, message) in the page, where the
 * script that CordovaWebViewImpl injects calls the success or fail function given to
 * cordova.exec with the message string, then forgets both.
 */
public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(String message) {
        sendResult(true, message);
    }

    public void error(String message) {
        sendResult(false, message);
    }

    private void sendResult(boolean ok, String message) {
        webView.sendJavascript(String.format("cordova.callbackFromNative(%s, %b, %s);", JSONObject.quote(callbackId), ok, message == null ? "null" : JSONObject.quote(message)));
    }
}
