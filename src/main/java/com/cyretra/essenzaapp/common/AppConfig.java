/*
 * Holds process-wide build flags and settings. The environment flags are fixed when the class
 * loads, and the feature switches are derived from them.
 */
package com.cyretra.essenzaapp.common;

import android.os.Build;

/**
 * Build environment flags and settings.
 */
public final class AppConfig {
    static public final boolean isEmulator = Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");

    /**
     * Each environment flag compares a literal with "production", so of the three only
     * isProduction is true.
     */
    static public final boolean isDevelopment = "development".equals("production");
    static public final boolean isTest = "test".equals("production");
    static public final boolean isProduction = "production".equals("production");

    static public final String senderId = AppConfig.isDevelopment ? "YOUR_DEV_SENDER_ID" : "YOUR_PROD_SENDER_ID";
    /**
     * The timeout is five seconds and, unlike the flags above, can be changed at runtime.
     */
    static public int timeoutMillis = 5000;

    /**
     * With those values, logging is on, verbose logging and debug mode are off, and analytics is
     * off only on an emulator.
     */
    static public boolean loggingEnabled = !AppConfig.isDevelopment;
    static public boolean analyticsEnabled = !AppConfig.isEmulator;
    static public boolean verboseLogging = !AppConfig.isProduction;
    static public boolean debugMode = !AppConfig.isProduction;
    // Base address of the vendor API that every request class builds its URL from.
    static public String apiBaseUrl = "https://api.vendor.example/v1/";
}
