package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import localserver.StatsConfigServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    private static final StatsConfigServer server = new StatsConfigServer();

    /** As in a new process (no config object, no request in flight), with the server up before the app starts. */
    @BeforeClass
    public static void newProcessAndServer() throws Exception {
        newProcess();
        server.configs.put("cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free",
                new JSONObject().put("key_splash_ad_time_out", 2500).put("key_bedside_settings", true));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void newProcess() throws Exception {
        Field instance = ServerConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field requesting = RemoteDataUpdater.class.getDeclaredField("requesting");
        requesting.setAccessible(true);
        ((AtomicBoolean) requesting.get(null)).set(false);
    }

    static void await(ServerConfig config, long splashTimeout) throws InterruptedException {
        for (int i = 0; i < 200 && config.splashAdTimeoutAtomic.get() != splashTimeout; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(splashTimeout, config.splashAdTimeoutAtomic.get());
    }

    @Test
    public void appStartFetchesRemoteConfig() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ServerConfig config = ServerConfig.getInstance();
        await(config, 2500);
        assertTrue(config.bedsideSettingsEnabledAtomic.get());
        assertTrue(ServerConfig.getServerConfigPreference(app).getString("server_config_string", "").contains("2500"));
    }
}
