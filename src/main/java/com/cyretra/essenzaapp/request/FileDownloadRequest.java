/*
 * Downloads a URL with GET and writes the raw response bytes to a file instead of parsing them,
 * then hands the listener the object supplied at construction. The write happens in
 * parseNetworkResponse on Volley's worker thread. deliverResponse passes that object to the
 * listener only after the write succeeds.
 */
package com.cyretra.essenzaapp.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyretra.essenzaapp.common.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File Download Requests which does not use GSON response parsing instead stores the response in a file.
 */
public class FileDownloadRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private T data;
    private String directory;
    private String fileName;

    public FileDownloadRequest(T requestData, String url, String folderDirectory, String folderFileName, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // GET
        super(Method.GET, url, errorListener);
        this.listener = listener;
        // The listener receives this object, which lets the caller tell which download finished;
        // it is never filled from the response.
        data = requestData;
        directory = folderDirectory;
        fileName = folderFileName;
        setRetryPolicy(new DefaultRetryPolicy(AppConfig.timeoutMillis, 1, 1.0F));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            File fileToSave = new File(directory, fileName);
            try (OutputStream output = new FileOutputStream(fileToSave)) {
                output.write(response.data);
                output.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any write failure, including a missing directory, becomes a Volley error and the
            // listener is not called.
            return Response.error(new VolleyError(e));
        }
        return Response.success(data, getCacheEntry());
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
