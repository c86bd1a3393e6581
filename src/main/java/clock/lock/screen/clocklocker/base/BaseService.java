package clock.lock.screen.clocklocker.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.LogUtil;

/**
 * Started-only service base: onBind returns null, so clients cannot bind.
 */
public class BaseService extends Service {
    private String logTag = "Lock Screen Clock";
    protected final String className = this.getClass().getSimpleName();

    /**
     * Logs msg under the app's log tag; callers start it with the subclass's simple name.
     */
    protected void $Log(String msg) {
        LogUtil.d(logTag, msg);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        $Log(className + "--->onCreate()");
    }

    @Override
    public void onDestroy() {
        $Log(className + "--->onDestroy()");
    }

}
