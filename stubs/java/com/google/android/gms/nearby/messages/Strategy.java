// Stand-in for Google Play services (com.google.android.gms.nearby.messages.Strategy).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.nearby.messages;

/**
 * How Nearby looks for messages.
 */
public class Strategy {

    public static final Strategy BLE_ONLY = new Strategy("BLE_ONLY");

    private final String name;

    private Strategy(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Strategy{" + name + "}";
    }
}
