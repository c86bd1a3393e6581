/*
 * Lets a service clear the system lock screen by briefly opening an activity that asks for the
 * keyguard to be dismissed, then closing it. startItselfFromService launches it in a new task,
 * without animation and outside recents. onCreate then picks how to dismiss by API level.
 */
package clock.lock.screen.clocklocker.screenclock.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Blank activity that dismisses the system keyguard (a secure one asks for the PIN or pattern)
 * and closes at once.
 */
public class DismissKeyguardActivity extends Activity {

    public static void startItselfFromService(Context context) {
        Intent intent = new Intent(context, DismissKeyguardActivity.class);
        // A service context can start an activity only with FLAG_ACTIVITY_NEW_TASK. The other two
        // flags keep this short-lived screen from animating or appearing in recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 26 the KeyguardManager request asks the system to dismiss. Older releases
        // instead set window flags that show over the keyguard and dismiss it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).requestDismissKeyguard(this, null);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        // Finishing in the same onCreate keeps the activity from staying on screen.
        finish();
    }
}
