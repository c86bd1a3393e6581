/*
 * Sends two kinds of usage statistics as POST requests on one shared Volley queue, triggered by
 * events on the bus. sendBaseStatInfo posts a BaseStatsEvent only when the stored day differs from
 * today, and a "0" response stores today's day of year; a UsedDayEvent triggers the main report.
 * Each handler runs on an async bus thread: it returns if its posting flag is set, sets the flag,
 * waits 15 seconds, then queues the request and clears the flag. initInstance must run before
 * events are handled.
 */
package unnamed;

import android.os.SystemClock;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.service.LocalService;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatisticsReporter {

    /**
     * Set by initInstance and cleared by unregister.
     */
    private static StatisticsReporter instance = null;
    private static RequestQueue requestQueue;
    private LocalService service;

    private StatisticsReporter(LocalService service) {
        this.service = service;
        // One queue for every post, made by the first reporter, so its threads are started once.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(AppApplication.getInstance().getApplicationContext());
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Double-checked creation; the constructor registers on the bus, and later calls return the
     * same reporter and ignore their argument.
     */
    public static StatisticsReporter initInstance(LocalService service) {
        if (instance == null) {
            synchronized (StatisticsReporter.class) {
                if (instance == null) {
                    instance = new StatisticsReporter(service);
                }
            }
        }
        return instance;
    }

    /**
     * Called when the service goes: off the bus, and the next initInstance builds a new reporter.
     */
    public void unregister() {
        instance = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Compares only the day of year, so day 40 of one year matches day 40 of the next and counts
     * as already sent.
     */
    public static void sendBaseStatInfo() {
        int baseSendDay = SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).getInt("used_day_base", 0);
        int currentDay = TimeUtils.getTodayDayInYear();
        if (baseSendDay != currentDay) {
            EventBus.getDefault().post(new BaseStatsEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(UsedDayEvent usedDayEvent) {
        // The posting flag drops events that arrive while a report is still waiting.
        if (AppApplication.getInstance().isPostingData()) {
            return;
        }
        // The success status is reset before the attempt; only a "0" response sets it back to
        // true.
        AppApplication.getInstance().setMainPostStatus(false);
        AppApplication.getInstance().setPostingData(true);
        // The 15 s sleep blocks only the EventBus async thread, never the main thread.
        SystemClock.sleep(1000 * 15);
        sendMainStats();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(BaseStatsEvent baseStatsEvent) {
        if (AppApplication.getInstance().isBasePostingData()) {
            return;
        }
        AppApplication.getInstance().setBasePostStatus(false);
        AppApplication.getInstance().setBasePostingData(true);
        SystemClock.sleep(1000 * 15);
        sendBaseStats();
    }

    private void sendBaseStats(){
        // Only a body of exactly "0" counts as success and stores today's day; errors and other
        // bodies leave the day as it was, so the next sendBaseStatInfo tries again.
        final AidSigBaseRequest request = new AidSigBaseRequest(Request.Method.POST, "http://analysis.statvendor.example/api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if ("0".equals(response)) {
                        SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).putInt("used_day_base", TimeUtils.getTodayDayInYear());
                        AppApplication.getInstance().setBasePostStatus(true);
                    }
                } catch (Exception e) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(request);
        // The flag is cleared as soon as the request is queued, not when the response arrives.
        AppApplication.getInstance().setBasePostingData(false);

    }

    private void sendMainStats(){
        final AidSigRequest request = new AidSigRequest(Request.Method.POST, "http://analysis.statvendor.example/api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Success also marks the user as no longer new.
                    if ("0".equals(response)) {
                        SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).putInt("used_day", TimeUtils.getTodayDayInYear());
                        SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).putBoolean("key_new_user", false);
                        AppApplication.getInstance().setMainPostStatus(true);
                    }
                } catch (Exception e) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(request);
        // As with the base report, the flag clears once the request is queued.
        AppApplication.getInstance().setPostingData(false);
    }

}
