/*
 * Checks that TimeUtils.isDuringBedtime follows the bedtime window stored in the lock preferences,
 * for a window that wraps past midnight and for one inside a single day. Each case shifts the
 * default time zone so that local time reads a chosen hour and minute. The @After method restores
 * the zone and removes both stored times, so later tests start clean.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZoneAndWindow() {
        TimeZone.setDefault(zone);
        SharedPrefsProvider.getLockSP(RuntimeEnvironment.getApplication()).remove("start_time_bedside_smartlock");
        SharedPrefsProvider.getLockSP(RuntimeEnvironment.getApplication()).remove("end_time_bedside_smartlock");
    }

    /** Moves the device zone so that the local time now reads hour:minute. */
    private static void localTimeIs(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // This is the offset in minutes from UTC. It is brought into 0..1439 and then into
        // -719..720. Example: to read 02:00 while UTC reads 20:00, 120 - 1200 = -1080, which
        // normalizes to 360, giving GMT+06:00.
        int offset = (hour * 60 + minute) - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
        offset = ((offset % 1440) + 1440) % 1440;
        if (offset > 12 * 60) {
            offset -= 1440;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    @Test
    public void bedtimeWindowRunsAcrossMidnight() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsProvider.getLockSP(context).putString("start_time_bedside_smartlock", "23:00");
        SharedPrefsProvider.getLockSP(context).putString("end_time_bedside_smartlock", "07:00");
        // Each row holds hour, minute and the expected result, where 1 means inside the window.
        // The rows at 6:58, 7:02 and 22:58 sit minutes from the edges.
        int[][] cases = {{23, 30, 1}, {2, 0, 1}, {6, 58, 1}, {7, 2, 0}, {12, 0, 0}, {22, 58, 0}};
        for (int[] c : cases) {
            localTimeIs(c[0], c[1]);
            assertEquals(c[0] + ":" + c[1], c[2] == 1, TimeUtils.isDuringBedtime());
        }
        // This window does not wrap, so 23:30 must fall outside it.
        SharedPrefsProvider.getLockSP(context).putString("start_time_bedside_smartlock", "01:00");
        SharedPrefsProvider.getLockSP(context).putString("end_time_bedside_smartlock", "05:00");
        localTimeIs(3, 0);
        assertEquals(true, TimeUtils.isDuringBedtime());
        localTimeIs(23, 30);
        assertEquals(false, TimeUtils.isDuringBedtime());
    }
}
