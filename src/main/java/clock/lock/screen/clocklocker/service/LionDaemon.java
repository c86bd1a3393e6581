package clock.lock.screen.clocklocker.service;

import android.content.Intent;

import clock.lock.screen.clocklocker.base.BaseService;

/**
 * Keep-alive service of the ":daemon" process, started by the daemon plugin host that
 * AppApplication.attachBaseContext builds.
 */
public class LionDaemon extends BaseService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
