// Stand-in for Google Play services (com.google.android.gms.common.api.PendingResult).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.common.api;

/**
 * Result of a call this stand-in has already finished; the callback gets it at once.
 */
public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
