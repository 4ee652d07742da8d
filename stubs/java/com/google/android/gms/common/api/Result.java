// Stand-in for Google Play services (com.google.android.gms.common.api.Result).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.common.api;

/**
 * Result of a Play services call.
 */
public interface Result {
}
