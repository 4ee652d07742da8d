package com.cyretra.essenzaapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;
import com.cyretra.essenzaapp.views.WebViewRegistry;

import org.apache.cordova.CordovaWebViewImpl;

/**
 * Starts the app until everything is ready, opens a module page from the drawer and makes bridge
 * calls as that page's cordova.exec does.
 */
public abstract class BridgePageTestCase extends AppTestCase {
    protected MainActivity startReadyApp() {
        MainActivity activity = startApp();
        waitFor("payload, assets and modules", () -> PayloadRepository.isPayloadReady()
                && PayloadRepository.getPayload().getDevice() != null
                && activity.getEssenzaApplication().areAllAssetsReady()
                && ModuleRepository.areAllModulesRunnable());
        return activity;
    }

    /** Picks the module's drawer row and waits for its page. */
    protected static void openPage(MainActivity activity, int pcmId) {
        activity.onModuleSelected(PayloadRepository.getPayload().getPartnerClient().getPartnerClientModuleById(pcmId));
        waitFor("module page " + pcmId, () -> ("Module_Fragment" + pcmId).equals(FragmentUtility.getCurrentFragmentTag())
                && WebViewRegistry.getWebView(pcmId) != null);
    }

    protected static WebView page(int pcmId) {
        return (WebView) WebViewRegistry.getWebView(pcmId).getView();
    }

    /** Calls the action through the page's cordovaBridge and returns the last script the page got. */
    protected static String call(int pcmId, String action, String argsJson) {
        WebView page = page(pcmId);
        ((CordovaWebViewImpl.JavascriptBridge) shadowOf(page).getJavascriptInterface("cordovaBridge"))
                .exec("EssenzaCordovaPlugin", action, action + "1", argsJson);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastEvaluatedJavascript();
    }
}
