/*
 * Broadcast receiver with an empty onReceive, so any broadcast it receives is ignored.
 */
package clock.lock.screen.clocklocker.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseRunReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
