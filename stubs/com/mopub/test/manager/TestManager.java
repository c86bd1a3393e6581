// Stand-in for the MoPub test manager (not available here): it holds no MoPub ad unit ids, so
// getMopubId gives null and the app drops "mopub" from its ad priority lists.
package com.mopub.test.manager;

import android.content.Context;

public class TestManager {
    private static final TestManager INSTANCE = new TestManager();

    public static TestManager getInstance(Context context) {
        return INSTANCE;
    }

    public String getMopubId(String placement) {
        return null;
    }

    public void updateChannel(String channel, String subChannel) {
    }
}
