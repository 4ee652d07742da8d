// Stand-in for Google Play services (com.google.android.gms.nearby.messages.Messages).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.nearby.messages;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps background subscriptions and reads the found and lost messages of a subscription's
 * intent. A device without Play services finds no beacons, so the messages come from whoever
 * sends the intent: the extras FOUND_MESSAGES and LOST_MESSAGES, each an ArrayList of Bundles
 * with "namespace" and "type" (String) and "content" (byte[]).
 */
public class Messages {

    private static final String EXTRA_FOUND_MESSAGES = "com.google.android.gms.nearby.messages.FOUND_MESSAGES";
    private static final String EXTRA_LOST_MESSAGES = "com.google.android.gms.nearby.messages.LOST_MESSAGES";

    private final Map<PendingIntent, SubscribeOptions> subscriptions = new HashMap<>();

    public Messages() {
    }

    public synchronized PendingResult<Status> subscribe(GoogleApiClient client, PendingIntent pendingIntent, SubscribeOptions options) {
        subscriptions.put(pendingIntent, options);
        return new PendingResult<>(new Status(0));
    }

    public synchronized PendingResult<Status> unsubscribe(GoogleApiClient client, PendingIntent pendingIntent) {
        subscriptions.remove(pendingIntent);
        return new PendingResult<>(new Status(0));
    }

    public void handleIntent(Intent intent, MessageListener messageListener) {
        ArrayList<Bundle> found = intent.getParcelableArrayListExtra(EXTRA_FOUND_MESSAGES);
        if (found != null) {
            for (Bundle message : found) {
                messageListener.onFound(fromBundle(message));
            }
        }
        ArrayList<Bundle> lost = intent.getParcelableArrayListExtra(EXTRA_LOST_MESSAGES);
        if (lost != null) {
            for (Bundle message : lost) {
                messageListener.onLost(fromBundle(message));
            }
        }
    }

    private static Message fromBundle(Bundle bundle) {
        return new Message(bundle.getByteArray("content"), bundle.getString("namespace"), bundle.getString("type"));
    }
}
