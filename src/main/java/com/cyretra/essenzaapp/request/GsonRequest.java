/*
 * Base for JSON API requests: it sends a GET by default, decodes the response body with the
 * charset named in its headers, and has Gson map it onto a given class before passing it to the
 * listener. Subclasses change the method, body and headers by overriding getMethod, getBody and
 * getHeaders. They pick credentials with getSessionHeaders, from the current payload, or
 * getAlternateSessionHeaders, from the initial one. Parse failures become ParseError responses,
 * which Volley routes to the error listener.
 */
package com.cyretra.essenzaapp.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Gson api request.
 * This class will parse the response before sending it back to the caller.
 *
 * @param <T> The target class for the API request
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> responseClass;
    /**
     * Fixed headers given at construction; when null, getHeaders falls back to Volley's default
     * map unless a subclass overrides it.
     */
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private static boolean debugLogging = false;

    public GsonRequest(String url, Class<T> responseClass, Map<String, String> headers,
                       Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
        // GET
        super(Method.GET, url, errorListener);
        this.responseClass = responseClass;
        this.headers = headers;
        this.listener = responseListener;
        // One retry; Volley grows the timeout by itself times the multiplier of 1.0, so the retry
        // waits up to twice AppConfig.timeoutMillis.
        setRetryPolicy(new DefaultRetryPolicy(AppConfig.timeoutMillis, 1, 1.0F));
    }

    protected Map<String, String> getSessionHeaders() {
        return BasicAuthHeaders.createBasicAuthHeaders(PayloadRepository.getPayload());
    }

    protected Map<String, String> getAlternateSessionHeaders() {
        return BasicAuthHeaders.createBasicAuthHeaders(PayloadRepository.getInitialPayload());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers != null) {
            return headers;
        }
        return super.getHeaders();
    }


    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            if (debugLogging) {
                logLongMessage("Vendor.GsonRequest: parseNetworkResponse", json);
            }
            // Gson returns null for an empty body, which reaches the listener as a null result;
            // the cache entry is derived from the response headers.
            return Response.success(gson.fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException je) {
            return Response.error(new ParseError(je));
        }
    }

    // Logs the message in chunks of at most 4000 characters.
    private static void logLongMessage(String tag, String message) {
        // A 9000-character message is logged as 4000, 4000 and 1000 characters through two
        // recursive calls.
        if (message.length() > 4000) {
            Logger.log(tag, message.substring(0, 4000));
            logLongMessage(tag, message.substring(4000));
        } else {
            Logger.log(tag, message);
        }
    }
}
