package clock.lock.screen.clocklocker;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import unnamed.SharedPrefsProvider;

/**
 * Robolectric keeps the app's static fields from one test to the next, as if its process lived
 * on, and SharedPrefsProvider keeps the preference files there. This drops them, so the files of
 * this test's fresh install are read, and starts the Application again on them.
 */
public final class FreshInstall {

    public static AppApplication start() throws ReflectiveOperationException {
        for (String name : new String[] {"globalSP", "themeSP", "lockSP"}) {
            Field field = SharedPrefsProvider.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }
}
