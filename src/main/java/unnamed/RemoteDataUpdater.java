/*
 * Posts one configuration request through Volley and reports the outcome to an UpdateCallback. A
 * static flag lets only one request run at a time: a call made while one is pending returns
 * without sending anything or calling its callback. Both response listeners clear the flag once
 * they have reported.
 */
package unnamed;

import android.text.TextUtils;

import clock.lock.screen.clocklocker.AppApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class RemoteDataUpdater {

    /**
     * Set when a request is queued and cleared only in the two Volley listeners.
     */
    private static AtomicBoolean requesting = new AtomicBoolean(false);

    /**
     * Made by the first request and used by every later one, so its dispatcher threads are
     * started once.
     */
    private static RequestQueue requestQueue;

    private static void notifyUpdated(UpdateCallback updateCallback) {
        if (updateCallback != null) {
            updateCallback.onDataUpdated(true, null);
        }
    }

    /**
     * Hands the reason to the callback; as in notifyUpdated, a null callback is ignored.
     */
    private static void notifyFailed(UpdateCallback updateCallback, String reason) {
        if (updateCallback != null) {
            updateCallback.onDataUpdated(false, reason);
        }
    }

    public static void sendUpdateRequestPost(final UpdateCallback callback) {
        if (!requesting.get()) {
            requesting.set(true);
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(AppApplication.getInstance().getApplicationContext());
            }
            requestQueue.add(new ConfigRequest(Request.Method.POST, "http://parameter.appconfig.example/return.php"
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject allObj = new JSONObject(response);
                            JSONObject statusObj = allObj.getJSONObject("status");
                            int code = statusObj.getInt("code");
                            // Only a status code of 0 counts as failure, with the whole JSON text
                            // as the reason; {"status":{"code":0}} fails, while
                            // {"status":{"code":1}} reports updated.
                            if (code == 0) {
                                notifyFailed(callback, allObj.toString());
                            } else {
                                notifyUpdated(callback);
                            }
                        } catch (Exception ex) {
                            // A body that is not JSON or lacks status.code is reported as updated,
                            // the same as an empty body.
                            notifyUpdated(callback);
                        }
                    } else {
                        notifyUpdated(callback);
                    }
                    requesting.set(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors are also reported as updated rather than failed.
                    notifyUpdated(callback);
                    requesting.set(false);
                }
            }));
        }
    }

    public interface UpdateCallback {
        void onDataUpdated(boolean isUpdated, String reason);
    }
}
