package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.AdapterView;

import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;
import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;
import com.cyretra.essenzaapp.views.WebViewRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;

import memberclicks.aira.org.R;

/**
 * Job 16: a module page signs the user in through the stand-in sign-in page.
 */
public class SsoLoginTest extends AppTestCase {
    private static final int LOGIN_PCM_ID = 2004;

    @Test
    public void ssoLoginReachesTheApiAndThePage() throws Exception {
        WebView webView = openLoginPage();
        int logins = server.recorded("login").size();
        String signInPage = server.baseUrl().replace("v1/", "sso/login?claim=upn");
        assertTrue("outside the SSO watch the sign-in page is not let in",
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, signInPage));

        startMonitoringSso(webView, "upn");
        assertFalse("the sign-in page opens inside the web view",
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, signInPage));
        assertTrue("the id_token redirect is caught",
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, signIn("jane.doe")));

        waitFor("the login result on the page", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("Essenza.onSsoLoginSuccess("));
        assertEquals("[jane.doe]", logins(logins));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"Name\":\"Jane Doe\""));
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/index.html"));
    }

    @Test
    public void unknownUserFailsAndATokenWithoutTheClaimIsDropped() throws Exception {
        WebView webView = openLoginPage();
        int logins = server.recorded("login").size();
        ShadowWebView shadow = shadowOf(webView);

        startMonitoringSso(webView, "employee_id");
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, signIn("jane.doe")));
        startMonitoringSso(webView, null);
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl() + "?id_token=bm90LWEtand0"));
        startMonitoringSso(webView, null);
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, signIn("nobody")));

        waitFor("the failure on the page", () -> String.valueOf(shadow.getLastEvaluatedJavascript()).startsWith("Essenza.onSsoLoginFailure("));
        assertEquals("Essenza.onSsoLoginFailure(\"Login not found. Please try again.\");", shadow.getLastEvaluatedJavascript());
        assertEquals("only the token with the claim reaches the API", "[nobody]", logins(logins));
    }

    /** Opens the members-only directory from the drawer, which the role gate turns into the login page. */
    private WebView openLoginPage() {
        MainActivity activity = startApp();
        waitFor("the payload and modules", () -> PayloadRepository.isPayloadReady() && PayloadRepository.getPayload().getDevice() != null
                && ModuleRepository.areAllModulesRunnable());
        // The drawer fragment's list is its root view, which takes the fragment's id.
        AdapterView<?> drawer = activity.findViewById(R.id.navigation_drawer);
        waitFor("the directory row", () -> row(drawer, "Member Directory") >= 0);
        drawer.performItemClick(null, row(drawer, "Member Directory"), 0);
        waitFor("the login page", () -> FragmentUtility.isCurrentFragment("Module_Fragment" + LOGIN_PCM_ID));
        return (WebView) WebViewRegistry.getWebView(LOGIN_PCM_ID).getView();
    }

    private static int row(AdapterView<?> list, String title) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NavigationItem && title.equals(((NavigationItem) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** The page's bridge call startMonitoringSSO(claim, "saml"). */
    private static void startMonitoringSso(WebView webView, String claim) {
        WebViewRegistry.getWebView(LOGIN_PCM_ID).getPluginManager().exec("EssenzaCordovaPlugin", "startMonitoringSSO", "sso",
                "[" + (claim == null ? "null" : "\"" + claim + "\"") + ", \"saml\"]");
        waitFor("the bridge call", () -> true);
    }

    private static String logins(int from) {
        return server.recorded("login").subList(from, server.recorded("login").size()).toString();
    }

    /** Signs in on the stand-in sign-in page and returns its redirect, which carries the id_token. */
    private static String signIn(String user) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl().replace("v1/", "sso/login?claim=upn&user=" + user)).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }
}
