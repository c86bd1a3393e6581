// Stand-in for the Fyber Inneractive SDK (not available here): no ad ever fills; requestAd
// reports NO_FILL to the request listener on the main looper after the call returns.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

public class InneractiveAdSpot {
    private RequestListener listener;

    public void addUnitController(InneractiveAdViewUnitController controller) {
    }

    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        final RequestListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL));
        }
    }

    public boolean isReady() {
        return false;
    }

    public void destroy() {
        listener = null;
    }

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }
}
