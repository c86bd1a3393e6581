package clock.lock.screen.clocklocker.service;

import android.content.Intent;

import clock.lock.screen.clocklocker.base.BaseService;

import unnamed.LockScreenManager;
import unnamed.StatisticsReporter;

/**
 * The app's long-running service in the main process. AppApplication.onCreate, every BaseActivity
 * resume and the boot/monitor receivers start it; a running one only gets another start command.
 */
public class LocalService extends BaseService {

    private LockScreenManager lockScreenManager;
    private StatisticsReporter statisticsReporter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock-screen duties (LockScreenManager, StatisticsReporter) start here, once per
        // service instance.
        lockScreenManager = LockScreenManager.initInstance(this);
        statisticsReporter = StatisticsReporter.initInstance(this);
    }

    @Override
    public void onDestroy() {
        lockScreenManager.unregister();
        statisticsReporter.unregister();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarted by the system after its process is killed.
        return START_STICKY;
    }
}
