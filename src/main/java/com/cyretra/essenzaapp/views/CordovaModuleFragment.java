package com.cyretra.essenzaapp.views;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyretra.essenzaapp.CordovaHost;
import com.cyretra.essenzaapp.EssenzaActivity;
import com.cyretra.essenzaapp.EssenzaApplication;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;
import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.ColorUtility;
import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.download.login.AuthHelper;
import com.cyretra.essenzaapp.download.login.LoginResultListener;
import com.cyretra.essenzaapp.plugins.EssenzaCordovaPlugin;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import memberclicks.aira.org.R;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.json.JSONObject;

/**
 * Shows one partner-client module as a Cordova page, loaded from index.html in the module's
 * runnable folder. The web view is kept in WebViewRegistry under the pcm id, so
 * a page that comes back from under an overlay (payment, settings) finds its web view and page
 * state again; MainActivity decides when that stored state is dropped. The app talks to the page
 * by calling the page's global Essenza object.
 */
public class CordovaModuleFragment extends Fragment {

    private static final String TAG = "CordovaModuleFragment";
    private static final String ARG_PCM_ID = "CordovaModuleFragment.PCM_ID";
    private static final String ARG_ADD_TO_BACK_STACK = "CordovaModuleFragment.ADD_TO_BACK_STACK";
    private static final String START_PAGE = "index.html";
    /**
     * User data key under which the SSO access values are kept; EssenzaApplication.logout clears it.
     */
    private static final String SSO_ACCESS_INFO_KEY = "SSO.Access.Info";

    private static boolean webDebugEnabled = false;

    private PartnerClientModule partnerClientModule;
    private CordovaWebViewImpl webView;
    private FrameLayout webViewContainer;
    private ProgressBar loadingIndicator;

    /**
     * addToBackStack is kept in the arguments only; MainActivity keeps its own module back stack.
     */
    public static CordovaModuleFragment newInstance(int pcmId, boolean addToBackStack) {
        CordovaModuleFragment fragment = new CordovaModuleFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_PCM_ID, pcmId);
        arguments.putBoolean(ARG_ADD_TO_BACK_STACK, addToBackStack);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static void setWebDebugEnabled(boolean enabled) {
        webDebugEnabled = enabled;
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public static boolean isWebDebugEnabled() {
        return webDebugEnabled;
    }

    private int getPcmId() {
        return getArguments().getInt(ARG_PCM_ID);
    }

    /**
     * The lookup caches only a non-null result, so a module missing from the payload is looked up
     * again on the next call.
     */
    public PartnerClientModule getPartnerClientModule() {
        if (partnerClientModule == null) {
            partnerClientModule = PayloadRepository.getPayload().getPartnerClient().getPartnerClientModuleById(getPcmId());
        }
        return partnerClientModule;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cordova_module, container, false);

        webViewContainer = (FrameLayout) rootView.findViewById(R.id.cordova_module_web_view_container);
        loadingIndicator = (ProgressBar) rootView.findViewById(R.id.cordova_module_loading);
        loadingIndicator.getIndeterminateDrawable().setColorFilter(ColorUtility.getActivityIndicatorColor(), PorterDuff.Mode.SRC_IN);

        // A stored web view is reused only if it belongs to this activity; after the activity is
        // recreated its plugins still point at the old one, so the page is built again.
        webView = WebViewRegistry.getWebView(getPcmId());
        if (webView == null || webView.getView().getContext() != getActivity()) {
            webView = createWebView(getStartPageUrl());
        }

        ViewGroup oldParent = (ViewGroup) webView.getView().getParent();
        if (oldParent != null) {
            oldParent.removeView(webView.getView());
        }
        webViewContainer.addView(webView.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A fragment popped off the back stack is not released by MainActivity first.
        releaseWebView();
        super.onDestroyView();
    }

    /**
     * The module's runnable folder is filled by AppFilesDownloader.processModuleZip; MainActivity
     * opens this fragment only for runnable modules.
     */
    private String getStartPageUrl() {
        String runnablePath = ModuleRepository.getModuleRunnablePath(getPartnerClientModule().getModuleID());
        return Uri.fromFile(new File(runnablePath, START_PAGE)).toString();
    }

    /**
     * Builds the web view with CordovaHost's preferences and plugin entries, plus the page's SSO
     * watcher, hands the pcm id to the page's EssenzaCordovaPlugin, whose actions read it, and
     * loads the start page.
     */
    private CordovaWebViewImpl createWebView(String startPageUrl) {
        CordovaHost cordovaHost = CordovaHost.getInstance();
        ArrayList<PluginEntry> pluginEntries = new ArrayList<>(cordovaHost.getPluginEntries());
        // First, so its navigation answer is asked before the other plugins'.
        pluginEntries.add(0, new PluginEntry(TAG, new SsoWatcher(((EssenzaActivity) getActivity()).getEssenzaApplication(), startPageUrl)));

        CordovaWebViewImpl result = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(getActivity(), cordovaHost.getPreferences()));
        result.init(cordovaHost, pluginEntries, cordovaHost.getPreferences());
        cordovaHost.onCordovaInit(result.getPluginManager());

        for (PluginEntry entry : cordovaHost.getPluginEntries()) {
            if (EssenzaCordovaPlugin.class.getName().equals(entry.pluginClass)) {
                ((EssenzaCordovaPlugin) result.getPluginManager().getPlugin(entry.service)).setPluginId(getPcmId());
            }
        }

        Logger.debug(TAG, String.format("Loading module page. PCMID: %s, URL: %s", getPcmId(), startPageUrl));
        WebViewRegistry.putWebView(getPcmId(), result);
        result.loadUrl(startPageUrl);
        return result;
    }

    /**
     * Takes the web view out of this fragment's layout; WebViewRegistry keeps it while MainActivity
     * keeps this module's state, otherwise it is destroyed here.
     */
    public void releaseWebView() {
        if (webView == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) webView.getView().getParent();
        if (parent != null) {
            parent.removeView(webView.getView());
        }
        if (WebViewRegistry.getWebView(getPcmId()) != webView) {
            webView.handleDestroy();
        }
        webView = null;
    }

    /**
     * Does nothing once the web view has been released.
     */
    public void executeJavascript(String js) {
        if (webView != null) {
            webView.sendJavascript(js);
        }
    }

    public void onAppStateReady() {
        executeJavascript("Essenza.onAppStateReady();");
    }

    public void onModuleExit() {
        executeJavascript("Essenza.onModuleExit();");
    }

    public void onModuleReady(boolean success) {
        showHideLoadingIndicator(false);
        executeJavascript(String.format("Essenza.onModuleReady(%s);", success));
    }

    public void showHideLoadingIndicator(boolean show) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Starts watching the page's navigation for a single sign-on. The page then goes to its
     * sign-in page, which is let open inside this web view. The redirect that carries an id_token
     * is stopped, the id_token claim named by identifier (the standard subject claim "sub" when it
     * is null) is sent to the API as the user's SSO name, and the module page is loaded again. The
     * login result reaches the page as Essenza.onSsoLoginSuccess(userData) or
     * Essenza.onSsoLoginFailure(message); type is only logged.
     */
    public void beginSsoLogin(String identifier, String type) {
        Logger.debug(TAG, String.format("Watching for SSO login. PCMID: %s, identifier: %s, type: %s", getPcmId(), identifier, type));
        ((SsoWatcher) webView.getPluginManager().getPlugin(TAG)).ssoClaimField = identifier != null ? identifier : "sub";
    }

    /**
     * Plugin that sees every navigation of one module page. While an SSO login is watched it lets
     * any page open inside the web view and takes the redirect that carries the id_token. It holds
     * what it needs itself, because the web view can outlive the fragment that built it.
     */
    private static class SsoWatcher extends CordovaPlugin {
        private final EssenzaApplication application;
        private final String startPageUrl;
        /**
         * Non-null while a login is watched; it names the id_token claim that holds the user's SSO
         * name.
         */
        private String ssoClaimField;

        private SsoWatcher(EssenzaApplication application, String startPageUrl) {
            this.application = application;
            this.startPageUrl = startPageUrl;
        }

        @Override
        public boolean onOverrideUrlLoading(String url) {
            if (ssoClaimField != null && AuthHelper.hasIdToken(url)) {
                handleSsoRedirect(url);
                return true;
            }
            return false;
        }

        @Override
        public Boolean shouldAllowNavigation(String url) {
            return ssoClaimField != null ? Boolean.TRUE : null;
        }

        private void handleSsoRedirect(String url) {
            String claimField = ssoClaimField;
            ssoClaimField = null;

            AuthHelper.handleRedirect(url, claimField, PayloadRepository.getPayload().getDevice().getEssenzaUniqueId(), new LoginResultListener() {
                @Override
                public void onSuccess(Object userData) {
                    webView.sendJavascript(String.format("Essenza.onSsoLoginSuccess(%s);", new Gson().toJson(userData)));
                }

                @Override
                public void onAccessInfo(String accessInfo) {
                    // AuthHelper hands the redirect's access values here as a JSON text.
                    application.setUserData(SSO_ACCESS_INFO_KEY, accessInfo);
                }

                @Override
                public void onWarning(String message) {
                    webView.sendJavascript(String.format("Essenza.onSsoLoginFailure(%s);", JSONObject.quote(message)));
                }
            });
            // Loaded without recreating the plugins, so EssenzaCordovaPlugin keeps its pcm id.
            webView.loadUrlIntoView(startPageUrl, false);
        }
    }
}
