// Stand-in for Apache Cordova's ConfigXmlParser (cordova-android): reads the app's res/xml/config.xml.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Collects the <preference name value> elements and the <feature name> elements with their
 * <param name="android-package"> class and optional <param name="onload" value="true">.
 */
public class ConfigXmlParser {
    private static final String TAG = "ConfigXmlParser";

    private final CordovaPreferences preferences = new CordovaPreferences();
    private final ArrayList<PluginEntry> pluginEntries = new ArrayList<>();

    /**
     * Leaves both lists empty, with an error in the log, when the app has no config.xml.
     */
    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            parse(xml);
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Cannot read res/xml/config.xml", e);
        } finally {
            xml.close();
        }
    }

    private void parse(XmlResourceParser xml) throws XmlPullParserException, IOException {
        String service = null;
        String pluginClass = null;
        boolean onload = false;
        for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            // Only preference, feature and param tags are read, so the launch page in <content
            // src> is skipped here, unlike Cordova's parser, which keeps it as the launch URL.
            if (event == XmlPullParser.START_TAG) {
                String tag = xml.getName();
                if ("preference".equals(tag)) {
                    preferences.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                } else if ("feature".equals(tag)) {
                    service = xml.getAttributeValue(null, "name");
                    pluginClass = null;
                    onload = false;
                } else if ("param".equals(tag) && service != null) {
                    String name = xml.getAttributeValue(null, "name");
                    String value = xml.getAttributeValue(null, "value");
                    if ("android-package".equals(name)) {
                        pluginClass = value;
                    } else if ("onload".equals(name)) {
                        onload = "true".equals(value);
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                if (pluginClass != null) {
                    pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                }
                service = null;
            }
        }
    }

    public CordovaPreferences getPreferences() {
        return preferences;
    }

    public ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }
}
