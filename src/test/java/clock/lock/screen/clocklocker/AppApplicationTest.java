/*
 * Robolectric tests of what the Application does when it starts, each on a fresh install made by
 * FreshInstall.start(). A first start must copy the bundled themes, apply Classic and start
 * LocalService. An install that has launched before but has no saved theme must get City, while a
 * saved theme survives a restart. TaskQueueThread must run queued Runnables in order, and a broken
 * copy of a bundled theme must be copied again from the assets.
 */
package clock.lock.screen.clocklocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import clock.lock.screen.clocklocker.service.LocalService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.SharedPrefsProvider;
import unnamed.TaskQueueThread;
import unnamed.ThemeLoader;
import unnamed.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    private AppApplication app;

    @Before
    public void freshInstall() throws ReflectiveOperationException {
        // Clears the static preference, EventBus and reporter instances before onCreate runs, so
        // no state leaks in from an earlier test.
        app = FreshInstall.start();
    }

    @Test
    public void startCopiesTheBundledThemesAppliesClassicAndStartsLocalService() {
        assertEquals(LocalService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ThemeLoader.getPreThemeList().contains(ThemeManager.CITY_THEME_PKG));
        assertEquals(ThemeManager.CLASSIC_THEME_PKG, ThemeManager.getInstance().getTheme());
        assertEquals(ThemeManager.CLASSIC_THEME_PKG,
                SharedPrefsProvider.getThemeSP(app).getString("theme", null));
        assertEquals("Classic", ThemeManager.getInstance().getThemeName());
    }

    @Test
    public void anOlderInstallWithNoSavedThemeGetsCity() {
        SharedPrefsProvider.getThemeSP(app).remove("theme");
        // A launch count of 3 stands for an install that has started before, unlike a fresh one.
        SharedPrefsProvider.getGlobalSP(app).putLong("launch_number", 3);
        app.onCreate();
        assertEquals(ThemeManager.CITY_THEME_PKG, ThemeManager.getInstance().getTheme());

        ThemeManager.getInstance().setTheme(ThemeManager.CLASSIC_THEME_PKG);
        // After setTheme saves Classic, a restart must keep it rather than fall back to City.
        app.onCreate();
        assertEquals(ThemeManager.CLASSIC_THEME_PKG, ThemeManager.getInstance().getTheme());
    }

    @Test
    public void theQueueThreadRunsWhatIsQueuedInOrderAndEndsOnAnInterrupt() throws Exception {
        final List<Integer> ran = new ArrayList<>();
        TaskQueueThread queue = new TaskQueueThread("queue");
        queue.start();
        for (int i = 1; i <= 2; i++) {
            final int task = i;
            queue.add(new Runnable() {
                public void run() { ran.add(task); }
            });
        }
        // The String comes after both tasks; join waits at most 5 s, so the order check runs even
        // if the thread is still alive.
        queue.add("end");
        queue.join(5000);
        assertEquals(Arrays.asList(1, 2), ran);

        TaskQueueThread idle = new TaskQueueThread();
        idle.start();
        // A thread with nothing queued is blocked waiting; the interrupt must end it within the 5
        // s join.
        idle.interrupt();
        idle.join(5000);
        assertFalse(idle.isAlive());
    }

    @Test
    public void aBrokenBundledThemeCopyIsCopiedAgain() throws Exception {
        // The copy's name is the package plus ".lion" in the files directory; filling it with text
        // makes it unreadable as a package.
        File copy = new File(app.getFilesDir(), ThemeManager.CLASSIC_THEME_PKG + ".lion");
        try (FileOutputStream out = new FileOutputStream(copy)) {
            out.write("not a package".getBytes());
        }
        ThemeLoader.initCopyAssetPlugin(app);
        // The repaired copy must match the asset under "theme/" byte for byte.
        assertArrayEquals(app.getAssets().open("theme/" + ThemeManager.CLASSIC_THEME_PKG).readAllBytes(),
                Files.readAllBytes(copy.toPath()));
    }
}
