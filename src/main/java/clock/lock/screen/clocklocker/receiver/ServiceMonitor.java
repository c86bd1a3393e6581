/*
 * Starts the app's LocalService by explicit component whenever a broadcast arrives, dropping any
 * broadcast that comes within 500 ms of the last one handled.
 */
package clock.lock.screen.clocklocker.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import unnamed.LogUtil;

public class ServiceMonitor extends BroadcastReceiver {
    private String logTag = "Lock Screen Clock";
    protected final String className;
    /**
     * Static, shared across instances in the process; its initial zero means the first broadcast
     * is handled.
     */
    private static long lastEventTime = 0;

    // Ignores events arriving within 500 ms of the previous one
    private static boolean shouldHandleEvent() {
        long now = System.currentTimeMillis();
        // E.g. broadcasts at 2000 and 2600 ms: 600 exceeds 500, so both are handled and
        // lastEventTime becomes 2600.
        if (now - lastEventTime > 500) {
            lastEventTime = now;
            return true;
        } else {
            return false;
        }
    }

    public ServiceMonitor() {
        super();
        // Taken from the runtime class, so subclasses log their own name.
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
            // Component built from this app's package name and the service's class name string.
            startServiceIntent.setComponent(new ComponentName(context.getPackageName(), "clock.lock.screen.clocklocker.service.LocalService"));
            context.startService(startServiceIntent);
        }
    }
}
