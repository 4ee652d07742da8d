// Stand-in for Google Play services (com.google.android.gms.nearby.messages.EddystoneUid).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.nearby.messages;

/**
 * Eddystone UID of a beacon: a 10-byte namespace and a 6-byte instance, read from the content
 * of an Eddystone UID message.
 */
public class EddystoneUid {

    // 32 hex digits: 20 for the namespace, then 12 for the instance.
    private final String hex;

    private EddystoneUid(String hex) {
        this.hex = hex;
    }

    /**
     * Returns null if the message is not an Eddystone UID message.
     */
    public static EddystoneUid from(Message message) {
        if (!Message.MESSAGE_NAMESPACE_RESERVED.equals(message.getNamespace())
                || !Message.MESSAGE_TYPE_EDDYSTONE_UID.equals(message.getType())
                || message.getContent() == null || message.getContent().length != 16) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : message.getContent()) {
            hex.append(String.format("%02x", b));
        }
        return new EddystoneUid(hex.toString());
    }

    public String getNamespace() {
        return hex.substring(0, 20);
    }

    @Override
    public String toString() {
        return "EddystoneUid{id=" + hex + "}";
    }
}
