/*
 * Runs a local StatsConfigServer and checks how ServerConfig fetches, caches and refreshes the
 * remote config. Tests run in name order. The class setup puts a config for the app package on the
 * server and resets the singleton, so a_ is the first test to create ServerConfig and trigger a
 * fetch. b_ then seeds the cached string and the last-update time, resets again and drives
 * tryRefreshServerConfig through a fresh cache, a stale one and a changed interval. await polls
 * splashAdTimeoutAtomic while idling the main looper, because responses arrive on other threads
 * and are posted to it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import localserver.StatsConfigServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/** The first test's app start is the one that fetches; the second works on the config it left. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerConfigTest {

    private static final long HOUR = 60 * 60 * 1000L;
    private static final String PKG = "cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free";
    private static final StatsConfigServer server = new StatsConfigServer();
    /**
     * These are the preferences where ServerConfig keeps the fetched string and the last update
     * time; the tests both read them and rewrite them.
     */
    private final SharedPreferences cache = ServerConfig.getServerConfigPreference(RuntimeEnvironment.getApplication());

    @BeforeClass
    public static void serverUpBeforeTheAppStarts() throws Exception {
        server.configs.put(PKG, new JSONObject().put("key_splash_ad_time_out", 2500).put("key_bedside_settings", true));
        server.start();
        newProcess();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        // Resets again so that no ServerConfig instance or in-flight flag is left for later test
        // classes in the same run.
        newProcess();
    }

    /** As in a new process: no config object yet and no request in flight. */
    private static void newProcess() throws Exception {
        // Clearing the static instance makes the next getInstance build a new ServerConfig that
        // reads the cache again. Resetting requesting lets a new request start even if an earlier
        // one left the flag set.
        Field instance = ServerConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field requesting = RemoteDataUpdater.class.getDeclaredField("requesting");
        requesting.setAccessible(true);
        ((AtomicBoolean) requesting.get(null)).set(false);
    }

    @Test
    public void a_appStartFetchesRemoteConfig() throws Exception {
        ServerConfig config = ServerConfig.getInstance();
        await(config, 2500);
        assertTrue(config.bedsideSettingsEnabledAtomic.get());
        // The fetched JSON is cached as a string, so finding 2500 in it shows that the response
        // was stored.
        assertTrue(cache.getString("server_config_string", "").contains("2500"));
    }

    @Test
    public void b_cachedConfigIsUsedUntilItsUpdateIntervalPasses() throws Exception {
        cache.edit().putString("server_config_string", "{\"status\":{\"code\":0,\"millisecond\":1},"
                + "\"data\":{\"key_splash_ad_time_out\":2000}}")
                .putLong("config_update_last_time", System.currentTimeMillis() - HOUR).commit();
        newProcess();
        ServerConfig config = ServerConfig.getInstance();
        // The timeout is the cached 2000, not the server's 2500.
        assertEquals(2000, config.splashAdTimeoutAtomic.get());

        // This call sends nothing, because the cache is only one hour old. The count of 2 below
        // proves it: a_ made one request, 3000 proves the five-hour call made another, so neither
        // getInstance nor this call reached the server.
        config.tryRefreshServerConfig();
        server.configs.put(PKG, new JSONObject().put("key_splash_ad_time_out", 3000).put("update_interval", 1));
        // Five hours old counts as stale where one hour did not, so the next call fetches the
        // config with timeout 3000 and interval 1.
        cache.edit().putLong("config_update_last_time", System.currentTimeMillis() - 5 * HOUR).commit();
        config.tryRefreshServerConfig();
        await(config, 3000);
        assertEquals(2, server.configRequests.size());
        // Counts the request-queue threads after two fetches, so they can be compared after the
        // third.
        int volleyThreads = volleyThreads();

        // The fetched update_interval (1 h) now decides: two hours old is stale.
        server.configs.put(PKG, new JSONObject().put("key_splash_ad_time_out", 3500));
        cache.edit().putLong("config_update_last_time", System.currentTimeMillis() - 2 * HOUR).commit();
        config.tryRefreshServerConfig();
        await(config, 3500);
        // Each fetch goes through the same request queue, not one with new threads of its own.
        assertEquals(volleyThreads, volleyThreads());
    }

    private static int volleyThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Counts only live threads whose class lies in the Volley package, which are the
            // threads the request queue starts.
            if (thread.isAlive() && thread.getClass().getName().startsWith("com.android.volley.")) {
                count++;
            }
        }
        return count;
    }

    private static void await(ServerConfig config, long splashTimeout) throws InterruptedException {
        // Allows up to 200 rounds of 50 ms, about 10 seconds, before the assertion below fails.
        for (int i = 0; i < 200 && config.splashAdTimeoutAtomic.get() != splashTimeout; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(splashTimeout, config.splashAdTimeoutAtomic.get());
    }
}
