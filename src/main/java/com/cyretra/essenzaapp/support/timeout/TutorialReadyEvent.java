/*
 * Event type whose only member is a static tutorialReady flag, false at class load and shared
 * across the process.
 */
package com.cyretra.essenzaapp.support.timeout;

public class TutorialReadyEvent {
    public static boolean tutorialReady = false;
}
