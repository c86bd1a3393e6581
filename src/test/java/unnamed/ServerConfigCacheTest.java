package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import localserver.StatsConfigServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigCacheTest {

    private static final long HOUR = 60 * 60 * 1000L;
    private static final String PKG = "cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free";

    @Test
    public void cachedConfigIsUsedUntilItsUpdateIntervalPasses() throws Exception {
        SharedPreferences cache = ServerConfig.getServerConfigPreference(RuntimeEnvironment.getApplication());
        cache.edit().putString("server_config_string", "{\"status\":{\"code\":0,\"millisecond\":1},"
                + "\"data\":{\"key_splash_ad_time_out\":2000}}")
                .putLong("config_update_last_time", System.currentTimeMillis() - HOUR).commit();
        ServerConfigTest.newProcess();
        ServerConfig config = ServerConfig.getInstance();
        assertEquals(2000, config.splashAdTimeoutAtomic.get());

        StatsConfigServer server = new StatsConfigServer();
        server.start();
        try {
            config.tryRefreshServerConfig();
            server.configs.put(PKG, new JSONObject().put("key_splash_ad_time_out", 3000).put("update_interval", 1));
            cache.edit().putLong("config_update_last_time", System.currentTimeMillis() - 5 * HOUR).commit();
            config.tryRefreshServerConfig();
            ServerConfigTest.await(config, 3000);
            assertEquals(1, server.configRequests.size());

            // The fetched update_interval (1 h) now decides: two hours old is stale.
            server.configs.put(PKG, new JSONObject().put("key_splash_ad_time_out", 3500));
            cache.edit().putLong("config_update_last_time", System.currentTimeMillis() - 2 * HOUR).commit();
            config.tryRefreshServerConfig();
            ServerConfigTest.await(config, 3500);
        } finally {
            server.stop();
        }
    }
}
