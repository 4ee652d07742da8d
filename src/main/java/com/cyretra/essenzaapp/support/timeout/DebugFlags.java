package com.cyretra.essenzaapp.support.timeout;

public class DebugFlags {
    /**
     * A global mutable flag that is false by default.
     */
    public static boolean enabled = false;
}
