/*
 * Hands out one shared SharedPrefs per file, one each for global, theme and lock settings, and
 * creates each lazily on first request. Each getter checks its field, then checks again under the
 * class lock, so concurrent first calls create a single instance.
 */
package unnamed;

import android.content.Context;

public class SharedPrefsProvider {

    private static SharedPrefs globalSP;
    private static SharedPrefs themeSP;
    private static SharedPrefs lockSP;

    /**
     * Only the context from the very first call is used; context arguments on later calls are
     * ignored.
     */
    public static SharedPrefs getGlobalSP(Context context) {
        if (globalSP == null) {
            synchronized (SharedPrefsProvider.class) {
                if (globalSP == null) {
                    globalSP = new SharedPrefs(context, "global_shared_file");
                }
            }
        }
        return globalSP;
    }

    public static SharedPrefs getThemeSP(Context context){
        if (themeSP == null){
            synchronized (SharedPrefsProvider.class){
                if (themeSP == null){
                    themeSP = new SharedPrefs(context,"theme");
                }
            }
        }
        return themeSP;
    }

    public static SharedPrefs getLockSP(Context context) {
        if (lockSP == null) {
            synchronized (SharedPrefsProvider.class) {
                if (lockSP == null) {
                    lockSP = new SharedPrefs(context, "sp_lock");
                }
            }
        }
        return lockSP;
    }
}
