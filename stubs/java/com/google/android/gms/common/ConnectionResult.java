// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.common;

/**
 * Result of connecting to Play services; this stand-in always connects, so only SUCCESS is used.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
