// Stand-in for Google Play services (com.google.android.gms.nearby.messages.MessageListener).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.nearby.messages;

/**
 * Told of each message found and lost; see Messages.handleIntent.
 */
public abstract class MessageListener {

    public void onFound(Message message) {
    }

    public void onLost(Message message) {
    }
}
