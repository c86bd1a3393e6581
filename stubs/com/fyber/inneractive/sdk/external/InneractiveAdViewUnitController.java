// Stand-in for the Fyber Inneractive SDK (not available here): no ad ever fills, so nothing is
// ever shown in the bound view.
package com.fyber.inneractive.sdk.external;

import android.view.ViewGroup;

public class InneractiveAdViewUnitController {
    public void setEventsListener(InneractiveAdViewEventsListener listener) {
    }

    public void bindView(ViewGroup view) {
    }
}
