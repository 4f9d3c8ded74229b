package d.a.a.a.h;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the app's string store: d reads and g writes, kept in SharedPreferences so that
 * the values outlive the app's process.
 */
public class g {

    private static SharedPreferences preferences;

    // Called once at the app's start.
    public static void init(Context context) {
        preferences = context.getSharedPreferences("store", Context.MODE_PRIVATE);
    }

    // Reads a value; "" for a key never written.
    public static String d(String key) {
        return preferences.getString(key, "");
    }

    public static void g(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
