// Stand-in for Apache Cordova's Config (cordova-android): the app-wide config.xml, read once.
package org.apache.cordova;

import android.app.Activity;

/**
 * Static holder of the parsed config.xml. Only the first init parses it.
 */
public class Config {
    private static ConfigXmlParser parser;

    public static synchronized void init(Activity activity) {
        if (parser == null) {
            parser = new ConfigXmlParser();
            parser.parse(activity);
        }
    }
}
