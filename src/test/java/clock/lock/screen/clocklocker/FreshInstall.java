package clock.lock.screen.clocklocker;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import unnamed.SharedPrefsProvider;
import unnamed.StatisticsReporter;

/**
 * Robolectric keeps the app's static fields from one test to the next, as if its process lived
 * on: SharedPrefsProvider keeps the preference files there, and the default EventBus the
 * subscribers a former test's LocalService registered. This drops them, so this test's fresh
 * install is read, and starts the Application again on it.
 */
public final class FreshInstall {

    public static AppApplication start() throws ReflectiveOperationException {
        drop(SharedPrefsProvider.class, "globalSP", "themeSP", "lockSP");
        drop(EventBus.class, "defaultInstance");
        drop(StatisticsReporter.class, "instance");
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    private static void drop(Class<?> type, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
