/*
 * Tests SplashActivity when no ad is shown: its own layout appears, and MainActivity follows after
 * a timeout. The close button skips the wait, and back does nothing. Each test starts from
 * FreshInstall.start() and launches the splash as the launcher would, with ACTION_MAIN and
 * CATEGORY_LAUNCHER.
 */
package clock.lock.screen.clocklocker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import clock.lock.screen.clocklocker.FreshInstall;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void freshInstall() throws ReflectiveOperationException {
        FreshInstall.start();
    }

    private SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void withNoAdItShowsItsOwnScreenThenMainAfterTheTimeout() {
        SplashActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.sp_without_ad_layout).getVisibility());

        // Nothing has started after 4000 ms, but 600 ms more starts MainActivity, so the timeout
        // falls after 4000 ms and no later than 4600 ms.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void closeGoesToMainAtOnceWhileBackIsIgnored() {
        SplashActivity splash = launch();
        // Back is ignored: the splash neither finishes nor starts anything.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Close starts MainActivity and finishes the splash without waiting for the timeout.
        splash.findViewById(R.id.btn_close).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
