package unnamed;

import org.json.JSONObject;

/**
 * Getters that return the default for a null object, a missing or null key, or a value of
 * another type.
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key, String defValue) {
        if (json == null || json.isNull(key)) {
            return defValue;
        }
        return json.optString(key, defValue);
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        if (json == null) {
            return defValue;
        }
        return json.optInt(key, defValue);
    }

    public static long getLong(JSONObject json, String key, long defValue) {
        if (json == null) {
            return defValue;
        }
        return json.optLong(key, defValue);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defValue) {
        if (json == null) {
            return defValue;
        }
        return json.optBoolean(key, defValue);
    }
}
