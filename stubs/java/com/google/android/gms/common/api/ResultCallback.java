// Stand-in for Google Play services (com.google.android.gms.common.api.ResultCallback).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.common.api;

/**
 * Receives the result of a PendingResult.
 */
public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
