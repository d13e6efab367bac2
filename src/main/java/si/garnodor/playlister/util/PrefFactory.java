/*
 * Wraps the app's default SharedPreferences with a typed get and set. Each picks the accessor from
 * the runtime class of the default or value passed in. Boolean, String, Float, Integer and Long
 * are supported; other types and null arguments raise a plain Exception.
 */
package si.garnodor.playlister.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefFactory {

    // Preference consts.
    public final static String PREF_GDPR_CONSENT = "GDPR_CONSENT";
    public final static String PREF_GDPR_DATE = "GDPR_DATE";
    public final static String PREF_GDPR_ANSWER = "GDPR_ANSWER";

    /*
        Fetches the preference data.
     */
    public static Object getPrefValue(String prefName, Object defaultValue, Context context) throws Exception {

        if (prefName == null) {
            throw new Exception("Invalid preference name.");
        }
        if (defaultValue == null) {
            throw new Exception("Invalid default value.");
        }
        if (context == null) {
            throw new Exception("Invalid context.");
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        Object pref;

        // The default's type picks the getter, e.g. a default of 0 boxes to Integer and uses
        // getInt. If the key holds a value of another type, the SharedPreferences getter throws
        // ClassCastException.
        if (defaultValue instanceof Boolean) {
            pref = sharedPref.getBoolean(prefName, (Boolean) defaultValue);
        } else if (defaultValue instanceof String) {
            pref = sharedPref.getString(prefName, (String) defaultValue);
        } else if (defaultValue instanceof Float) {
            pref = sharedPref.getFloat(prefName, (Float) defaultValue);
        } else if (defaultValue instanceof Integer) {
            pref = sharedPref.getInt(prefName, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            pref = sharedPref.getLong(prefName, (Long) defaultValue);
        } else {
            // A Double default such as 1.5 ends up here; a float literal such as 1.5f is needed to
            // reach the Float branch.
            throw new Exception("Invalid preference type: " + defaultValue.getClass());
        }

        return pref;
    }

    /*
        Stores the preference data
     */

    public static void setPrefValue(String prefName, Object value, Context context) throws Exception {

        if (prefName == null) {
            throw new Exception("Invalid preference name.");
        }
        if (value == null) {
            throw new Exception("Invalid value.");
        }
        if (context == null) {
            throw new Exception("Invalid context.");
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        // The stored type follows the value's runtime class, so later reads of this key need a
        // default of the same class.
        if (value instanceof Boolean) {
            editor.putBoolean(prefName, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(prefName, (String) value);
        } else if (value instanceof Float) {
            editor.putFloat(prefName, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(prefName, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(prefName, (Long) value);
        } else {
            throw new Exception("Invalid preference type: " + value.getClass());
        }

        // commit writes to storage synchronously on the calling thread before returning.
        editor.commit();
    }
}
