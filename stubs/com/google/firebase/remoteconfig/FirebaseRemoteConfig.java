package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import c.a.b.a.e.h;

/**
 * Stand-in for Firebase Remote Config, which no registry here serves. Defaults come from an XML
 * resource; fetch-and-activate takes the values published on the config server, which here is this
 * class's own store that publish() fills, and fails while nothing is published.
 */
public class FirebaseRemoteConfig {

    private static final Map<String, String> published = new HashMap<>();
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    // Called once at the app's start.
    public static void init(Context context) {
        instance = new FirebaseRemoteConfig(context);
    }

    /**
     * Null until init runs, unlike Firebase, whose getInstance builds the instance on first use.
     */
    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    // Publishes a value on the config server.
    public static void publish(String key, String value) {
        published.put(key, value);
    }

    public static void clearPublished() {
        published.clear();
    }

    // Sets the config settings.
    public void r(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    // Sets the defaults from an XML resource: <defaultsMap><entry><key/><value/></entry></defaultsMap>.
    public void s(int resourceId) {
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable defaults", e);
        }
    }

    // Gets a value: the activated one, else the default, else "".
    public String f(String key) {
        if (activated.containsKey(key)) {
            return activated.get(key);
        }
        return defaults.getOrDefault(key, "");
    }

    // Fetches the published values and activates them.
    public h c() {
        // Fails only while nothing is published, and ignores the minimum fetch interval; Firebase
        // fails on fetch errors, throttles by that interval and completes its task later.
        if (published.isEmpty()) {
            return new h(new IOException("The config server published nothing"));
        }
        activated.putAll(published);
        return new h(null);
    }
}
