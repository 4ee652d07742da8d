/*
 * Empty class; the type itself is the event, with nothing attached.
 */
package com.cyretra.essenzaapp.support.timeout;

public class DrawerImageReadyEvent {
}
