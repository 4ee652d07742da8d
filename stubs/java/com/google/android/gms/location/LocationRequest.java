// Stand-in for Google Play services (com.google.android.gms.location.LocationRequest).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.location;

/**
 * How often and after how much movement location updates are wanted. The defaults are those
 * of Play services.
 */
public final class LocationRequest {

    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private float smallestDisplacement = 0f;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Updates come from whatever providers the device has, so the priority changes nothing.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float smallestDisplacementMeters) {
        smallestDisplacement = smallestDisplacementMeters;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
