/*
 * Turns an OAuth redirect URL into a login attempt: handleRedirect reads one named claim from the
 * id_token's payload and, only if it is found, passes any code, token_type, access_token and
 * expires_in values to the listener and then sends that claim as the user name in a Volley login
 * request. The lazily created singleton exists only to hold the application context. setContext
 * must therefore run before a redirect reaches requestLogin, which builds its request queue from
 * that context.
 */
package com.cyretra.essenzaapp.download.login;

import android.content.Context;
import android.util.Base64;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyretra.essenzaapp.request.LoginRequest;

import java.util.UUID;

public class AuthHelper {
    private Context appContext;
    /**
     * volatile, together with the double-checked lock in getInstance, so every thread sees a fully
     * built instance once it is published.
     */
    private static volatile AuthHelper instance = null;

    private static AuthHelper getInstance() {
        if (instance == null) {
            synchronized (AuthHelper.class) {
                if (instance == null) {
                    instance = new AuthHelper();
                }
            }
        }

        return instance;
    }

    public static void setContext(Context context) {
        getInstance().appContext = context;
    }

    /**
     * Only a substring test: true whenever "id_token=" appears anywhere in the URL, whether or not
     * extractIdTokenClaim can later decode a claim from it.
     */
    public static boolean hasIdToken(String url) {
        return url.contains("id_token=");
    }

    /**
     * Nothing happens, not even a listener callback, unless the named claim can be read from the
     * id_token; the four token parameters are each optional.
     */
    public static void handleRedirect(String url, String claimField, UUID deviceUUID, LoginResultListener loginResultListener) {
        String claimValue = extractIdTokenClaim(url, claimField);
        if (claimValue != null) {
            String code = extractParam(url, "code");
            String token_type = extractParam(url, "token_type");
            String access_token = extractParam(url, "access_token");
            String expires_in = extractParam(url, "expires_in");
            // Only when all four token params are present are they handed to onAccessInfo as a
            // JSON-like string; the login request below runs either way.
            if (code != null && token_type != null && access_token != null && expires_in != null) {
                loginResultListener.onAccessInfo("{\"code\" : \"" + code + "\", \"token_type\" : \"" + token_type + "\", \"access_token\" : \"" + access_token + "\", \"expires_in\" : \"" + expires_in + "\"}");
            }

            //Start remote oauth authentication attempt
            requestLogin(claimValue, deviceUUID, loginResultListener);
        }
    }

    /**
     * Returns the text after "param=" up to the next '&' or the end of the URL, or null when the
     * key is absent; e.g. for "...#id_token=x&code=ab12&state=s", the key "code" keeps
     * "ab12&state=s" and then cuts at '&' to give "ab12".
     */
    public static String extractParam(String url, String param) {
        String paramField = param + "=";
        String value = null;
        int index = url.indexOf(paramField);
        if (index > 0) {
            String keyValue = url.substring(index + paramField.length());
            int ampIndex = keyValue.indexOf("&");
            value = keyValue.substring(0, ampIndex < 0 ? keyValue.length() : ampIndex);
        }
        return value;
    }

    /**
     * Takes the second dot-separated segment of the id_token, which in a JWT is the payload,
     * decodes it as URL-safe Base64 and scans the JSON text; any step that fails leaves the result
     * null.
     */
    private static String extractIdTokenClaim(String url, String field) {
        String fieldValue = null;
        String idToken = extractParam(url, "id_token");
        if (idToken != null) {
            int pos = idToken.indexOf(".") + 1;
            if (pos > 0) {
                String tmp = idToken.substring(pos, idToken.length());
                int nextDotPos = tmp.indexOf(".");
                if (nextDotPos > 0) {
                    tmp = tmp.substring(0, nextDotPos);
                    byte[] data = Base64.decode(tmp, Base64.URL_SAFE);
                    tmp = new String(data);

                    // Only string-valued claims match, since the pattern needs a quote right after
                    // the colon; e.g. for {"sub":"42"} and field sub, sub":" starts at 2, the rest
                    // is 42"}, and the quote at 2 gives 42.
                    String claimField = field + "\":\"";
                    int claimPos = tmp.indexOf(claimField);
                    if (claimPos > 0) {
                        tmp = tmp.substring(claimPos + claimField.length());
                        int endPos = tmp.indexOf("\"");
                        // An empty value has its closing quote at 0 and so yields null, not an
                        // empty string.
                        if (endPos > 0) {
                            fieldValue = tmp.substring(0, endPos);
                        }
                    }
                }
            }
        }

        return fieldValue;
    }

    /**
     * The extracted claim value is sent as the SSO user name; results reach the listener
     * through the adapter, so request errors arrive as warnings.
     */
    private static void requestLogin(String ssoUserName, UUID deviceUUID, LoginResultListener listener) {
        // A new queue per login attempt; appContext holds whatever setContext last stored, and is
        // null before the first call.
        RequestQueue queue = Volley.newRequestQueue(getInstance().appContext);
        LoginRequestListener requestListener = new LoginRequestListener(new LoginListenerAdapter(listener));

        final LoginRequest request = new LoginRequest(ssoUserName, deviceUUID, requestListener, requestListener);
        queue.add(request);
    }
}
