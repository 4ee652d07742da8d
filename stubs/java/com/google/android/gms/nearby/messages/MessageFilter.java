// Stand-in for Google Play services (com.google.android.gms.nearby.messages.MessageFilter).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.nearby.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Which messages a subscription wants: the app's own types and Eddystone UIDs by namespace
 * (20 hex digits) and optional instance (12 hex digits).
 */
public class MessageFilter {

    private final boolean includeAllMyTypes;
    private final List<String> eddystoneUids;

    private MessageFilter(boolean includeAllMyTypes, List<String> eddystoneUids) {
        this.includeAllMyTypes = includeAllMyTypes;
        this.eddystoneUids = eddystoneUids;
    }

    @Override
    public String toString() {
        return "MessageFilter{includeAllMyTypes=" + includeAllMyTypes + ", eddystoneUids=" + eddystoneUids + "}";
    }

    public static class Builder {

        private boolean includeAllMyTypes;
        private final List<String> eddystoneUids = new ArrayList<>();

        public Builder includeAllMyTypes() {
            includeAllMyTypes = true;
            return this;
        }

        /**
         * Throws IllegalArgumentException if the namespace or the instance is not hex of the
         * right length; a null instance matches every beacon of the namespace.
         */
        public Builder includeEddystoneUids(String hexNamespace, String hexInstance) {
            if (hexNamespace == null || !hexNamespace.matches("[0-9A-Fa-f]{20}")
                    || (hexInstance != null && !hexInstance.matches("[0-9A-Fa-f]{12}"))) {
                throw new IllegalArgumentException("Invalid Eddystone UID: " + hexNamespace + " " + hexInstance);
            }
            eddystoneUids.add(hexInstance == null ? hexNamespace : hexNamespace + hexInstance);
            return this;
        }

        public MessageFilter build() {
            return new MessageFilter(includeAllMyTypes, new ArrayList<>(eddystoneUids));
        }
    }
}
