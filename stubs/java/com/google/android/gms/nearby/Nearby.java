// Stand-in for Google Play services (com.google.android.gms.nearby.Nearby).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.nearby;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.nearby.messages.Messages;
import com.google.android.gms.nearby.messages.MessagesOptions;

/**
 * Entry point of the Nearby Messages API.
 */
public final class Nearby {

    public static final Api<MessagesOptions> MESSAGES_API = new Api<>("Nearby.MESSAGES_API");

    public static final Messages Messages = new Messages();

    private Nearby() {
    }
}
