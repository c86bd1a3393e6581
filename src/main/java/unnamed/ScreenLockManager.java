package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Shows and takes down the lock screen. isShowing is true while the overlay lock window
 * (ScreenLockAddView) is up; otherwise the lock screen is the ScreenLockActivity.
 */
public class ScreenLockManager {
    public static boolean isShowing = false;
    /**
     * True while ad activities started over the locked keyguard must take the lock down first and
     * wait for the unlock; the timer, stopwatch and camera shortcuts clear it.
     */
    public static boolean isUnlockEnabled = true;
    private static ScreenLockManager instance;
    private Context context;

    private ScreenLockManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ScreenLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenLockManager(context);
        }
        return instance;
    }

    public static void startScreenLock(Context context) {
        isUnlockEnabled = true;
        Intent intent = new Intent();
        intent.setClassName(context, "clock.lock.screen.clocklocker.screenclock.activity.ScreenLockActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Closes the lock screen; the lock activities dismiss the keyguard as they close.
     */
    public void dismiss() {
        isShowing = false;
        context.sendBroadcast(new Intent("clock.lock.screen.clocklocker.action_finish_screen_lock"));
    }

    /**
     * Takes the overlay lock down for a ringing alarm; true if it was showing, so the alarm
     * screen brings it back afterwards.
     */
    public boolean dismissFromAlarm() {
        boolean wasShowing = isShowing;
        if (wasShowing) {
            dismiss();
        }
        return wasShowing;
    }

    public void startCameraDismissView() {
        dismiss();
    }

    public void refreshTime() {
    }
}
