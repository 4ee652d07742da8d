// Stand-in for Google Play services (com.google.android.gms.nearby.messages.Message).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.nearby.messages;

/**
 * A Nearby message: content bytes with a namespace and a type. Beacon messages use the reserved
 * namespace.
 */
public class Message {

    public static final String MESSAGE_NAMESPACE_RESERVED = "__reserved_namespace";
    public static final String MESSAGE_TYPE_EDDYSTONE_UID = "__eddystone_uid";

    private final byte[] content;
    private final String namespace;
    private final String type;

    Message(byte[] content, String namespace, String type) {
        this.content = content;
        this.namespace = namespace;
        this.type = type;
    }

    public byte[] getContent() {
        return content;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Message{namespace=" + namespace + ", type=" + type + "}";
    }
}
