// Stand-in for Google Play services (com.google.android.gms.nearby.messages.MessagesOptions).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.nearby.messages;

import com.google.android.gms.common.api.Api;

/**
 * Options of the Nearby Messages API; the permissions asked for change nothing here.
 */
public class MessagesOptions implements Api.ApiOptions.HasOptions {

    private MessagesOptions() {
    }

    public static class Builder {

        public Builder setPermissions(int permissions) {
            return this;
        }

        public MessagesOptions build() {
            return new MessagesOptions();
        }
    }
}
