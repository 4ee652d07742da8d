/*
 * Mutable holder for one index's web view, page URL, visibility and keep-alive flag, with no
 * synchronization of its own.
 */
package com.cyretra.essenzaapp.views;

import org.apache.cordova.CordovaWebViewImpl;

public class WebViewState {

    private CordovaWebViewImpl webView;
    private String pageUrl;
    private boolean visible;
    /**
     * Both keepAlive and visible start as false.
     */
    private boolean keepAlive = false;

    public CordovaWebViewImpl getWebView() {
        return webView;
    }

    public void setWebView(CordovaWebViewImpl webView) {
        this.webView = webView;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
}
