/*
 * Exercises the single sign-on path that a module page starts through the bridge. The page asks
 * the app to watch for a claim, and the web view client decides which URLs it lets load. An
 * id_token redirect is then turned into a login call to the server, whose result is evaluated as
 * JavaScript in the page. signIn fetches the redirect URL from the server's sign-in endpoint
 * without following it, and logins lists the users that reached the login endpoint since a
 * baseline count.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A module page signs the user in through the stand-in sign-in page.
 */
public class SsoLoginTest extends AppTestCase {
    @Test
    public void ssoLoginReachesTheApiAndThePage() throws Exception {
        ShadowWebView page = openLoginPage();
        int logins = server.recorded("login").size();
        // The sign-in endpoint sits beside the API under sso/, and its URL is found by swapping
        // the v1/ segment of the base URL.
        String signInPage = server.baseUrl().replace("v1/", "sso/login?claim=upn");
        // A true answer from shouldOverrideUrlLoading means the web view does not load the URL
        // itself.
        assertTrue("not let in before the watch", navigate(page, signInPage));
        startMonitoringSso("upn");
        assertFalse("the sign-in page opens inside the web view", navigate(page, signInPage));
        assertTrue("the id_token redirect is caught", navigate(page, signIn("jane.doe")));

        // The result arrives asynchronously as evaluated JavaScript. String.valueOf turns a null,
        // from before any script ran, into text that can be tested.
        waitFor("the result on the page", () -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith("Essenza.onSsoLoginSuccess("));
        assertTrue(page.getLastEvaluatedJavascript().contains("\"Name\":\"Jane Doe\""));
        assertEquals("[jane.doe]", logins(logins));
        // After success the page is left on its own index.html.
        assertTrue(page.getLastLoadedUrl().endsWith("/index.html"));
    }

    @Test
    public void unknownUserFailsAndATokenWithoutTheClaimIsDropped() throws Exception {
        ShadowWebView page = openLoginPage();
        int logins = server.recorded("login").size();
        // The sign-in issues its token for the upn claim while this watch asks for employee_id,
        // and the final assertion shows that no login came of it.
        startMonitoringSso("employee_id");
        assertTrue(navigate(page, signIn("jane.doe")));
        startMonitoringSso(null);
        // This token is placed directly on the base URL, and the final assertion shows that it
        // leads to no login call either.
        assertTrue(navigate(page, server.baseUrl() + "?id_token=bm90LWEtand0"));
        startMonitoringSso(null);
        // A name that needs encoding in the query, and whose token has URL-safe Base64 characters.
        assertTrue(navigate(page, signIn("Ann Lee+Co??????")));

        waitFor("the failure on the page", () -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith("Essenza.onSsoLoginFailure("));
        // Only the last evaluated script is checked, which is the reply to the final sign-in.
        assertEquals("Essenza.onSsoLoginFailure(\"Login not found. Please try again.\");", page.getLastEvaluatedJavascript());
        assertEquals("only the token with the claim reaches the API", "[Ann Lee+Co??????]", logins(logins));
    }

    /** Opens the members-only directory, which the role gate turns into the login page (pcm 2004). */
    private ShadowWebView openLoginPage() {
        startReadyApp();
        clickRow("Member Directory");
        return shadowOf(page(2004));
    }

    /** The page's bridge call startMonitoringSSO(claim, "saml"). */
    private void startMonitoringSso(String claim) {
        // A null claim is sent as JSON null, not as the string "null".
        send(page(2004), "startMonitoringSSO", "[" + (claim == null ? "null" : "\"" + claim + "\"") + ", \"saml\"]");
    }

    private static boolean navigate(ShadowWebView page, String url) {
        return page.getWebViewClient().shouldOverrideUrlLoading(null, url);
    }

    private static String logins(int from) {
        return server.recorded("login").subList(from, server.recorded("login").size()).toString();
    }

    /** Signs in on the stand-in sign-in page and returns its redirect, which carries the id_token. */
    private static String signIn(String user) throws Exception {
        // The user is URL-encoded into the query, so names with spaces or plus signs arrive
        // intact, as the second test needs.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl().replace("v1/", "sso/login?claim=upn&user=" + URLEncoder.encode(user, StandardCharsets.UTF_8))).openConnection();
        // Redirects are not followed, so the 302's Location header, which carries the id_token,
        // can be read.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }
}
