// Stand-in for Google Play services (com.google.android.gms.analytics.HitBuilders).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the parameter maps of analytics hits.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
