/*
 * Checks through Robolectric that a boot broadcast starts LocalService, that a second one sent at
 * once adds no start, and that a power-connected broadcast sent after a pause longer than half a
 * second starts it again.
 */
package clock.lock.screen.clocklocker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import clock.lock.screen.clocklocker.service.LocalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootAndMonitorBroadcastsStartLocalServiceOncePerHalfSecond() throws Exception {
        // Clears starts left by earlier work, so the queue holds only the starts these broadcasts
        // cause.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The repeated boot broadcast within the same half second must not queue a second start.
        assertNull(shadowOf(app).getNextStartedService());

        // 600 ms puts the next broadcast past the half-second gap.
        Thread.sleep(600);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
