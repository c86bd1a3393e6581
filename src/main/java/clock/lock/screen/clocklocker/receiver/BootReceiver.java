/*
 * Starts the app's LocalService, named by package and class string, each time a broadcast arrives,
 * unless another broadcast was handled less than 500 ms earlier.
 */
package clock.lock.screen.clocklocker.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import unnamed.LogUtil;

public class BootReceiver extends BroadcastReceiver {
    private String logTag = "Lock Screen Clock";
    protected final String className;
    /**
     * Static, so the 500 ms window is shared by all instances in the process; starting at zero
     * lets the first event through.
     */
    private static long lastEventTime = 0;

    // Ignores events arriving within 500 ms of the previous one
    private static boolean shouldHandleEvent() {
        long now = System.currentTimeMillis();
        // E.g. events at 1000 and 1300 ms: the second gives 300, not over 500, so it is dropped
        // and lastEventTime stays 1000.
        if (now - lastEventTime > 500) {
            lastEventTime = now;
            return true;
        } else {
            return false;
        }
    }

    public BootReceiver() {
        super();
        // Runtime class name, so a subclass logs its own name.
        className = this.getClass().getSimpleName();
    }

    protected void $Log(
            String msg) {
        LogUtil.d(logTag, msg);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        $Log(className + "--->onReceive()");
        if (shouldHandleEvent()) {
            Intent startServiceIntent = new Intent();
            startServiceIntent.setComponent(new ComponentName(context.getPackageName(), "clock.lock.screen.clocklocker.service.LocalService"));
            context.startService(startServiceIntent);
        }
    }
}
