// Stand-in for the keep-alive daemon library (not available here): it starts no watcher
// processes; the app's services and receivers run as Android starts them.
package unnamed;

import android.content.Context;

public class PluginHost {
    public PluginHost(PluginConfig config) {
    }

    public void onAttachBaseContext(Context base) {
    }
}
