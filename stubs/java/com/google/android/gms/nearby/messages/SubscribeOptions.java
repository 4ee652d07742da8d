// Stand-in for Google Play services (com.google.android.gms.nearby.messages.SubscribeOptions).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.nearby.messages;

/**
 * The strategy and filter of a subscription.
 */
public final class SubscribeOptions {

    private SubscribeOptions() {
    }

    public static class Builder {

        /**
         * This stand-in finds no beacons, so the strategy changes nothing.
         */
        public Builder setStrategy(Strategy strategy) {
            return this;
        }

        /**
         * This stand-in finds no beacons, so the filter changes nothing.
         */
        public Builder setFilter(MessageFilter filter) {
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions();
        }
    }
}
