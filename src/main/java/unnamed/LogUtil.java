/*
 * Forwards debug and error messages unchanged to android.util.Log under the caller's tag.
 */
package unnamed;

import android.util.Log;

/**
 * Log wrapper.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
