/*
 * Holds the request queue, context, completion callbacks, readiness listeners and shared asset
 * version cache that AppFilesDownloader reads through its getters. The constructor stores each
 * argument as given, with no null checks, so the cache map the caller passes is the same one the
 * downloader fills and clears.
 */
package com.cyretra.essenzaapp.download;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.cyretra.essenzaapp.data.models.core.Asset;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;
import com.cyretra.essenzaapp.listeners.ReadyListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Main purpose of this class is to hold all the params
 * AppFilesDownloader needs, this way we don't have to keep
 * passing in tons of params everywhere.
 */
public class DownloadParams {

    /**
     * Every download request from AppFilesDownloader is added to this queue.
     */
    private final RequestQueue requestQueue;
    private final Context context;
    /**
     * Receives the module for each finished zip download; the downloader itself unpacks only when
     * processModuleZip is called.
     */
    private final Response.Listener<PartnerClientModule> moduleSuccessCallback;
    private final Response.ErrorListener moduleErrorCallback;
    /**
     * Receives each finished asset download; the downloader posts no event of its own for queued
     * assets.
     */
    private final Response.Listener<Asset> assetSuccessCallback;
    private final Response.ErrorListener assetErrorCallback;
    /**
     * Its onReady is called whenever a module's runnable state changes, not only once at the
     * end.
     */
    private ReadyListener modulesDoneListener;
    /**
     * Maps asset id to recorded version. The downloader reads it, writes to it and may clear it
     * from its worker thread.
     */
    private ConcurrentHashMap<Integer, Integer> assetVersionCache;
    /**
     * Its onReady is called only when no asset needed a download and all assets are cached.
     */
    private ReadyListener assetsDoneListener;

    public DownloadParams(RequestQueue requestQueue,
                          Context context,
                          Response.Listener<PartnerClientModule> moduleSuccessCallback,
                          Response.ErrorListener moduleErrorCallback,
                          Response.Listener<Asset> assetSuccessCallback,
                          Response.ErrorListener assetErrorCallback,
                          ReadyListener modulesDoneListener,
                          ConcurrentHashMap<Integer, Integer> assetVersionCache,
                          ReadyListener assetsDoneListener) {
        this.requestQueue = requestQueue;
        this.context = context;
        this.moduleSuccessCallback = moduleSuccessCallback;
        this.moduleErrorCallback = moduleErrorCallback;
        this.assetSuccessCallback = assetSuccessCallback;
        this.assetErrorCallback = assetErrorCallback;
        this.modulesDoneListener = modulesDoneListener;
        this.assetVersionCache = assetVersionCache;
        this.assetsDoneListener = assetsDoneListener;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public Context getContext() {
        return context;
    }

    public Response.Listener<PartnerClientModule> getModuleSuccessCallback() {
        return moduleSuccessCallback;
    }

    public Response.ErrorListener getModuleErrorCallback() {
        return moduleErrorCallback;
    }

    public Response.Listener<Asset> getAssetSuccessCallback() {
        return assetSuccessCallback;
    }

    public Response.ErrorListener getAssetErrorCallback() {
        return assetErrorCallback;
    }

    public ReadyListener getModulesDoneListener() {
        return modulesDoneListener;
    }

    public ConcurrentHashMap<Integer, Integer> getAssetVersionCache() {
        return assetVersionCache;
    }

    public ReadyListener getAssetsDoneListener() {
        return assetsDoneListener;
    }
}
