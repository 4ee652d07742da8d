// Stand-in for Apache Cordova's CordovaPreferences (cordova-android): the <preference> values of
// config.xml, overridden by the launch intent's extras.
package org.apache.cordova;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Preference names are matched without regard to case.
 */
public class CordovaPreferences {
    private final Map<String, String> prefs = new HashMap<>();
    private Bundle preferencesBundleExtras;

    public void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    /**
     * Extras in this bundle (may be null) take precedence over the config.xml values.
     */
    public void setPreferencesBundle(Bundle extras) {
        preferencesBundleExtras = extras;
    }
}
