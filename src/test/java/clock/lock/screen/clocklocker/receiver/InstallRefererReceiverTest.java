/*
 * Checks how the install referrer broadcast becomes a channel and sub channel in the global
 * preferences, and that these go out with the daily stats post. Each test starts from a fresh
 * install with a local stats and config server. The first test also creates LocalService and a
 * screen whose resume sends the post to that server. It then waits for the day to be marked as
 * sent.
 */
package clock.lock.screen.clocklocker.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import clock.lock.screen.clocklocker.FreshInstall;
import clock.lock.screen.clocklocker.clock.permission.PermissionDescriptionActivity;
import clock.lock.screen.clocklocker.service.LocalService;

import localserver.StatsConfigServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import unnamed.SharedPrefs;
import unnamed.SharedPrefsProvider;
import unnamed.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class InstallRefererReceiverTest {

    private final StatsConfigServer server = new StatsConfigServer();
    private Application app;
    private SharedPrefs global;
    /**
     * Only the stats-post test builds this; it stays null otherwise, hence the null check on
     * teardown.
     */
    private ServiceController<LocalService> service;

    @Before
    public void freshInstallAndServer() throws Exception {
        app = FreshInstall.start();
        global = SharedPrefsProvider.getGlobalSP(app);
        server.start();
    }

    @After
    public void stopServerAndService() {
        server.stop();
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void referrerChannelGoesWithTheNextDailyStatsPost() throws Exception {
        // A fixed device id that the post must carry as aid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a9b3c7d2e41");
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "channel%3Dpartner%26sub_ch%3Dspring%20sale"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("partner", global.getString("key_channel", null));
        assertEquals("spring_sale", global.getString("key_sub_channel", null));

        // The system runs the service the app starts; a screen's resume then sends the day's post.
        service = Robolectric.buildService(LocalService.class).create();
        Robolectric.buildActivity(PermissionDescriptionActivity.class,
                new Intent(app, PermissionDescriptionActivity.class)).setup();
        JSONObject post = server.stats.poll(60, TimeUnit.SECONDS);
        assertEquals("aid_sig_base", post.getString("type"));
        assertEquals("5e1f0a9b3c7d2e41", post.getString("aid"));
        assertEquals("partner", post.getString("ch"));
        assertEquals("spring_sale", post.getString("sub_ch"));
        assertEquals("partner", post.getString("from"));
        assertEquals("channel=partner&sub_ch=spring sale", post.getString("referrer"));
        // Waits up to 100 rounds of 100 ms, about ten seconds, running main-looper tasks each
        // round, until the day is recorded as sent.
        for (int i = 0; i < 100 && global.getInt("used_day_base", 0) == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TimeUtils.getTodayDayInYear(), global.getInt("used_day_base", 0));
    }

    @Test
    public void referrerKeysPickChannelAndSubChannel() throws Exception {
        // Each row holds the raw referrer, the expected channel (also expected as key_from) and
        // the expected sub channel. The preferences are not cleared between rows, so an expected
        // empty string after a row that stored a value shows that each referrer overwrites the
        // last.
        String[][] cases = {
                {"channel=partner&sub_ch=spring sale&utm_source=fb&utm_medium=x", "partner", "spring_sale"},
                {"campaignid=123&pcampaignid=9&utm_source=fb&utm_medium=x", "lion_adw", "123"},
                {"pcampaignid=9&network=g", "lion_adw", "9"},
                {"conv=1", "lion_adw", "unknown"},
                {"utm_source=Google-Play&utm_medium=Organic", "gp_new", ""},
                {"utm_source=fb&utm_medium=paid ads", "facebook", "paid_ads"},
                {"utm_source=fb", "other_ads", ""},
                {"channel&sub_ch=a=b", "other_ads", ""},
        };
        for (String[] c : cases) {
            new InstallRefererReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                    .putExtra("referrer", URLEncoder.encode(c[0], "utf-8")));
            // The raw referrer is the failure message, so it names the row that broke.
            assertEquals(c[0], c[1], global.getString("key_channel", null));
            assertEquals(c[0], c[2], global.getString("key_sub_channel", null));
            assertEquals(c[0], c[1], global.getString("key_from", null));
        }
    }
}
