/*
 * Wraps the Flurry analytics agent: it sets the agent up, reports events either at once or after a
 * short delay, and offers one helper per tracked screen or action. Most helpers share one shape:
 * start a session on the application context, fill a string-to-string map, log one named event,
 * then end the session. A few first gather device state, such as granted permissions, the theme or
 * alarm counts, and turn it into string values before logging.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import clock.lock.screen.clocklocker.AppApplication;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class FlurryStats {

    /**
     * Returns an empty string below Android 6.0, which has no runtime permissions; otherwise it
     * returns "None" or the missing permissions joined by '+'. For example, with camera and
     * overlay denied the checks build "Camera+Float+", and the trim yields "Camera+Float".
     */
    public static String getAuthorityFlurryResult(Context context) {
        String permissions = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean bWriteStorage = PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean bCamea = PermissionUtils.checkPermission(context, Manifest.permission.CAMERA);
            boolean bPhoneState = PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE);
            // Drawing over other apps is not a normal runtime permission, so it is checked through
            // Settings.canDrawOverlays rather than PermissionUtils.
            boolean bFloat = Settings.canDrawOverlays(context);

            if (bCamea && bPhoneState && bFloat) {
                permissions = "None";
            } else {
                if (!bWriteStorage) {
                    permissions += "WriteExternal+";
                }
                if (!bCamea) {
                    permissions += "Camera+";
                }
                if (!bPhoneState) {
                    permissions += "Phone+";
                }
                if (!bFloat) {
                    permissions += "Float+";
                }

                // drop the trailing '+'
                if (permissions.length() > 0) {
                    permissions = permissions.substring(0, permissions.length() - 1);
                }
            }
        }
        return permissions;
    }

    /**
     * Builds the agent for the given context with Flurry's own log output turned off.
     */
    public static void init(Context context) {
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(context, "YOUR_FLURRY_API_KEY");
    }

    /**
     * When no session is active, the event is not dropped but retried once after 500 ms, and it is
     * logged then whether or not a session has started. new Handler() binds to the calling
     * thread's Looper, so this path needs a thread that has one, such as the main thread.
     */
    public static void logEvent(final String eventId) {
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.logEvent(eventId);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(eventId);
                }
            }, 500);
        }
    }

    /**
     * Uses the same delayed fallback as the single-argument overload; the Runnable holds the same
     * map object and reads it only when it runs.
     */
    public static void logEvent(final String eventId, final Map<String, String> parameters) {
        if (FlurryAgent.isSessionActive()) {
            FlurryAgent.logEvent(eventId, parameters);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(eventId, parameters);
                }
            }, 500);
        }
    }

    public static void onEndSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void onStartSession(Context context) {
        FlurryAgent.onStartSession(context);
    }

    /**
     * Opens and closes its own session around the event, so callers need not manage one; from is
     * reported under the key "type".
     */
    public static void sendUpdateReminderShow(String from) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("type", from);
        logEvent("升级提醒-展示", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }

    public static void sendUpdateReminderClick(String from) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("type", from);
        logEvent("升级提醒-点击升级", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }

    public static void sendThemeLoadFinish(String category) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("category", category);
        logEvent("主题商店-列表页图片加载完成", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }

    public static void sendThemeLoadFail(String category) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("category", category);
        logEvent("主题商店-列表页无网络", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }

    /**
     * showTime is reported in whole ten-minute units, truncated: 1,500,000 divided by 600,000
     * gives 2. showCount is sent as its decimal string.
     */
    public static void sendBedsideShowDuringDay(int showCount, long showTime) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("total_show_count", "" + showCount);
        parameters.put("total_show_time", "" + showTime / (1000 * 60 * 10));
        logEvent("床头钟统计", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }

    // showTime is a timestamp in milliseconds
    public static void sendBedsideShow(long showTime) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        // Only the hour of day in the device's default time zone is sent; a timestamp at 22:45
        // local time yields "22".
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(showTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        parameters.put("popup_hour", "" + hour);
        logEvent("床头钟页面-展示", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }

    /**
     * Reports how long the view stayed up, from showTime to now, in ten-minute buckets and in
     * whole minutes. With 25 minutes elapsed (1,500,000 ms), show_duration is 2 and
     * show_duration_detail is 25, and a start at 22:10 makes show_analyze "22_2". Any exception
     * ends the method quietly and skips whatever steps remain, including onEndSession.
     */
    public static void sendBedsideHide(long showTime, String dismiss_reason) {
        try {
            onStartSession(AppApplication.getInstance().getApplicationContext());

            // The subtraction and division are done in long arithmetic before the cast, so only
            // the quotient is narrowed to int.
            int calTime = (int) (((System.currentTimeMillis() - showTime) / (1000 * 60 * 10)));
            int detailTime = (int) (((System.currentTimeMillis() - showTime) / (1000 * 60)));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(showTime);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            Map<String, String> parameters = new HashMap<>();
            parameters.put("show_duration", "" + calTime);
            parameters.put("show_analyze", "" + hour + "_" + calTime);
            parameters.put("dismiss_reason", dismiss_reason);
            parameters.put("show_duration_detail", "" + detailTime);
            logEvent("床头钟页面-隐藏", parameters);
            onEndSession(AppApplication.getInstance().getApplicationContext());
        } catch (Exception ignored) {
        }
    }

    public static void sendBedsideSetting(String time, String type) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("time_setting", time);
        parameters.put("switch", type);
        logEvent("床头钟-修改设置", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }

    public static void sendBedsideADEscape(String reason) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("escape_reason", reason);
        logEvent("广告请求统计", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }

    /**
     * Collects the lock-screen state as strings before logging. A system lock and notification
     * access each become "Y" or "N", and the current theme name is added. The audio state stays
     * "INVALID" unless the theme has play type 1; then the stored sound switch gives "ON" or
     * "OFF", with "OFF" when unset. The popup reason is always "SCREEN_OFF" on this path.
     */
    public static void sendFlurryScreenLockShow(Context context, String alarmType) {
        boolean hasLock = RomUtils.isHaveLock(context);
        String isSys = hasLock ? "Y" : "N";
        String theme = ThemeManager.getInstance().getThemeName();
        String isNotify = NotificationListenerUtils.isNotificationEnabled(context) ? "Y" : "N";
        String audio = "INVALID";
        if (ThemeManager.getInstance().getThemeBean().getPlayType() == 1) { // video theme need spec audio settings
            audio = SharedPrefsProvider.getThemeSP(context).getBoolean("theme_video_sound_open", false) ? "ON" : "OFF";
        }
        screenLockShow(theme, "SCREEN_OFF", isSys, alarmType, isNotify, audio);
    }

    /**
     * Takes every value already formatted, and each argument becomes one parameter under the key
     * beside it.
     */
    public static void screenLockShow(String theme, String popupReason, String systemPswd, String type, String notifyAccess, String audio) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("theme", theme);
        parameters.put("popup_reason", popupReason);
        parameters.put("system_pswd", systemPswd);
        parameters.put("type", type);
        parameters.put("notify_access", notifyAccess);
        parameters.put("audio", audio);
        logEvent("锁屏页面-展示", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }

    /**
     * Like the next three helpers, it logs one value supplied by the caller: under "button" here
     * and in the toolbar-click and click helpers, and under "action" for notifications.
     */
    public static void sendFlurryScreenLockToolBarNoPermission(String button) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("button", button);
        logEvent("锁屏页面-工具栏无权限", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }

    public static void sendFlurryScreenLockToolBarClick(String button) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("button", button);
        logEvent("锁屏页面-工具栏点击", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }

    public static void sendFlurryScreenLockNotification(String action) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", action);
        logEvent("锁屏页面-通知操作", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }


    public static void sendFlurryScreenLockClick(String button) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("button", button);
        logEvent("锁屏页面-点击", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }

    /**
     * A hasAlarm of -1 marks a new user, and both values become "New User". Otherwise the alarms
     * are sent as hasAlarm/usingAlarm, so 3 and 1 give "3/1", together with the current theme
     * name.
     */
    public static void mainPageStatisitics(int hasAlarm, int usingAlarm) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        if (-1 != hasAlarm) {
            String theme = ThemeManager.getInstance().getThemeName();
            String alarms = hasAlarm + "/" + usingAlarm;

            parameters.put("current_theme", theme);
            parameters.put("current_alarms", alarms);
        } else {
            parameters.put("current_theme", "New User");
            parameters.put("current_alarms", "New User");
        }
        logEvent("首页统计", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }

    public static void mainPageAuthorityResult(String event, String permissions) {
        // Logs only when there is something to report. The empty string that
        // getAuthorityFlurryResult returns below Android 6.0 opens no session, while "None" is
        // still sent. The event name comes from the caller.
        if (permissions != null&&!permissions.equals("")&&permissions.length()>0) {
            onStartSession(AppApplication.getInstance().getApplicationContext());
            Map<String, String> parameters = new HashMap<>();
            parameters.put("missing_permissions", permissions);
            logEvent(event, parameters);
            onEndSession(AppApplication.getInstance().getApplicationContext());
        }
    }

    public static void mainPageAuthorityDialogClick(String button) {
        onStartSession(AppApplication.getInstance().getApplicationContext());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("button", button);
        logEvent("授权引导对话框-点击", parameters);
        onEndSession(AppApplication.getInstance().getApplicationContext());
    }

}
