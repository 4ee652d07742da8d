/*
 * Carries no data; its class is the whole of the event.
 */
package com.cyretra.essenzaapp.support.errors;

public class SandboxLoadingEvent {
}
