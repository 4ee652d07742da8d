/*
 * Empty event type; only its class identifies the event, and it has no payload.
 */
package com.cyretra.essenzaapp.support.errors;

public class PayloadLoadedEvent {
}
