/*
 * Runs a stopwatch screen with start/pause, reset and lap controls. While running, a
 * java.util.Timer fires every 10 ms on its own thread and sends message 0 to StopwatchHandler. The
 * handler computes elapsed time from startTime, rounds it down to 10 ms and writes the
 * minutes:seconds and hundredths text. Pausing stores the elapsed time in pauseOffset so that
 * startTimer can continue from it, and laps read the currentElapsed, timeString and millisString
 * fields left by the latest tick. A home-key broadcast posts a notification that reopens the
 * screen, and a launch from the lock screen makes the screen lock start again when the user
 * leaves.
 */
package clock.lock.screen.clocklocker.clock.stopwatch.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.base.BaseActivity;
import clock.lock.screen.clocklocker.clock.stopwatch.view.StopwatchView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.StopwatchItem;
import unnamed.StopwatchAdapter;
import unnamed.ModeConstants;
import unnamed.ScreenLockManager;
import unnamed.RequestCodes;
import unnamed.DeviceInfo;
import unnamed.NotificationUtils;

public class StopwatchActivity extends BaseActivity {

    private TextView timeText;
    private TextView milliText;
    private RecyclerView lapList;
    private ImageView startIcon;
        private StopwatchView stopwatchView;
    private View lapLayout;
    private View resetLayout;
    private long startTime;                    // 计时器开始时间
    private long pauseOffset;                // 计时器中断偏移时间
    private long lastLapTime;                // 上次计时时间
    private boolean running;
    /**
     * True while the stopwatch notification posted by HomeKeyReceiver is up; onNewIntent and
     * onDestroy cancel the notification when it is set.
     */
    private boolean inNotification;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created in initParams; the Timer thread only sends messages to it, so all view updates
     * happen on the handler's thread.
     */
    private StopwatchHandler handler;
    private List<StopwatchItem> laps;
    private StopwatchAdapter lapAdapter;

    private final long hourMillis = 60L * 60L * 1000L;
    private final long minuteMillis = 60L * 1000L;
    /**
     * Elapsed milliseconds from the last tick, already rounded down to 10 ms; lap clicks read this
     * value rather than the clock.
     */
    private long currentElapsed;
    private String timeString;
    private String millisString;

    /**
     * Value of the "from" extra, fromApp by default; compared with fromLock to decide whether to
     * show over the lock screen and whether to start the lock again on leaving.
     */
    private int launchSource;
    private HomeKeyReceiver homeKeyReceiver;

    /**
     * Formats as mm:ss and prefixes whole hours when elapsed is over one hour, by recursing on the
     * remainder: 3,725,000 ms gives 1 hour plus 125,000 ms, so "1:02:05". Exactly 3,600,000 ms is
     * not over an hour and prints "60:00"; hours are not zero-padded.
     */
    private String formatTime(long elapsed) {
        String formatted;
        if (elapsed > hourMillis) {
            formatted = (int) (elapsed / hourMillis) + ":" + formatTime(elapsed % hourMillis);
        } else {
            int minute = (int) (elapsed / minuteMillis);
            int second = (int) (elapsed % minuteMillis) / 1000;

            String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
            String secondStr = second < 10 ? "0" + second : String.valueOf(second);
            formatted = minuteStr + ":" + secondStr;
        }
        return formatted;
    }

    // 开启计时器
    private void startTimer() {
        // Cancelling any old timer and task first keeps a single 10 ms tick source running even
        // when this is called again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        // First tick after 10 ms, then every 10 ms; each run only posts a message, since views
        // must be updated from the handler's thread.
        timer.schedule(timerTask, 10, 10);
        // Shifting startTime back by pauseOffset makes the count continue from the pause: paused
        // at 5,000 ms and resumed at time T, startTime is T minus 5,000, so the next tick shows
        // about 5,010 ms.
        startTime = System.currentTimeMillis() - pauseOffset;
    }

    private String formatMillis(long elapsed) {
        // Hundredths of a second as two digits: 1,050 ms gives 50 / 10 = 5, shown as "05".
        int milli = (int) ((elapsed % 1000) / 10);
        return milli < 10 ? "0" + milli : String.valueOf(milli);
    }

    // 停止计时器
    private void stopTimer() {
        // Both fields are nulled, so a later startTimer or stopTimer finds nothing left to cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_stopwatch;
    }

    @Override
    public void initParams(Bundle parms) {
        startTime = 0L;
        pauseOffset = 0L;
        inNotification = false;
        handler = new StopwatchHandler(this);
        laps = new ArrayList<StopwatchItem>();
        lapAdapter = new StopwatchAdapter(this, laps);

        launchSource = getIntent().getIntExtra("from", ModeConstants.fromApp);
    }

    @Override
    public void initView(View view) {
        timeText = (TextView) view.findViewById(R.id.tv_time);
        milliText = (TextView) view.findViewById(R.id.tv_milli);
        stopwatchView = (StopwatchView) view.findViewById(R.id.stopwatch_view);
        startIcon = (ImageView) view.findViewById(R.id.iv_start);
        lapLayout = view.findViewById(R.id.layout_lap);
        resetLayout = view.findViewById(R.id.layout_reset);

        view.findViewById(R.id.start_layout).setOnClickListener(this);
        view.findViewById(R.id.font_back).setOnClickListener(this);
        view.findViewById(R.id.btn_start).setOnClickListener(this);
        view.findViewById(R.id.btn_lap).setOnClickListener(this);
        view.findViewById(R.id.btn_reset).setOnClickListener(this);

        lapList = (RecyclerView) view.findViewById(R.id.rv);
        lapList.setLayoutManager(new LinearLayoutManager(this));
        lapList.setAdapter(lapAdapter);

        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS, whose "reason" extra tells the home key apart;
        // onDestroy unregisters it, so the two calls must stay paired.
        homeKeyReceiver = new HomeKeyReceiver();
        final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.font_back:
                onBackPressed();
                break;
            case R.id.btn_start:
                if (running) {
                    stopTimer();
                    // Elapsed time at the moment of pausing, kept for the next startTimer.
                    pauseOffset = System.currentTimeMillis() - startTime;
                    resetLayout.setVisibility(View.VISIBLE);
                    lapLayout.setVisibility(View.GONE);
                    running = false;
                    startIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_play));
                } else {
                    startTimer();
                    resetLayout.setVisibility(View.GONE);
                    lapLayout.setVisibility(View.VISIBLE);
                    running = true;
                    startIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_pause));
                }
                break;
            case R.id.btn_reset:
                laps.clear();
                lapAdapter.notifyDataSetChanged();
                // Zeroing pauseOffset makes the next start count from zero, and zeroing
                // lastLapTime makes the first new lap measure from the start; currentElapsed keeps
                // its old value until the next tick.
                pauseOffset = 0;
                lastLapTime = 0;
                timeText.setText("00:00");
                milliText.setText(".00");
                stopwatchView.cleanAnimation();
                startIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_play));
                break;
            case R.id.btn_lap:
                // 新加一圈记录
                long lapTime = currentElapsed - lastLapTime;
                lastLapTime = currentElapsed;

                StopwatchItem lapItem = new StopwatchItem();
                // The cumulative time is built from the strings of the latest tick, so it matches
                // what the screen shows.
                String currentTime = timeString + "." + millisString;
                lapItem.setCurrentTime(currentTime);
                String timeDifference = "+" + formatTime(lapTime) + "." + formatMillis(lapTime);
                lapItem.setDifferenceTime(timeDifference);
                // Numbered before insertion, so the newest lap gets the highest number and is
                // placed at the top of the list.
                lapItem.setSize(String.valueOf(laps.size() + 1));
                laps.add(0, lapItem);
                lapAdapter.notifyItemInserted(0);
                lapList.scrollToPosition(0);
                stopwatchView.startProspectAnimation();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSteepStatusBar(true);
        if (launchSource == ModeConstants.fromLock)
            DeviceInfo.setActivityShowWhenLocked(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks first, so the Timer thread ends together with the activity.
        stopTimer();
        if (launchSource == ModeConstants.fromLock) {
            // For a lock-screen launch, starts the screen lock again as the stopwatch closes,
            // unless HomeKeyReceiver has already switched launchSource to fromApp.
            ScreenLockManager.startScreenLock(AppApplication.getInstance().getApplicationContext());
        }
        unregisterReceiver(homeKeyReceiver);
        if (inNotification) {
            NotificationUtils.cancelNotification(RequestCodes.RequestStopwatch.id);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A new intent replaces the launch source, so show-when-locked is applied again when
            // it is fromLock.
            launchSource = intent.getIntExtra("from", ModeConstants.fromApp);
            if (launchSource == ModeConstants.fromLock)
                DeviceInfo.setActivityShowWhenLocked(this);
        }
        // A new intent clears the notification flag and removes the notification, so it does not
        // linger once the screen is shown again.
        if (inNotification) {
            inNotification = false;
            NotificationUtils.cancelNotification(RequestCodes.RequestStopwatch.id);
        }
    }

    /**
     * Static nested class that reaches the activity only through a SoftReference, and drops
     * messages once that reference is cleared or the activity is finishing.
     */
    static class StopwatchHandler extends Handler {

        SoftReference<StopwatchActivity> activityRef;

        StopwatchHandler(StopwatchActivity activity) {
            activityRef = new SoftReference<StopwatchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StopwatchActivity stopwatchActivity = activityRef.get();
            if (stopwatchActivity == null || stopwatchActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Called on every tick, that is every 10 ms while running.
                    stopwatchActivity.stopwatchView.startAnimation();

                    stopwatchActivity.currentElapsed = System.currentTimeMillis() - stopwatchActivity.startTime;
                    // Rounds down to 10 ms so the value matches the hundredths display: 12,347
                    // becomes 12,340.
                    stopwatchActivity.currentElapsed = (stopwatchActivity.currentElapsed / 10) * 10;
                    stopwatchActivity.timeString = stopwatchActivity.formatTime(stopwatchActivity.currentElapsed);
                    stopwatchActivity.millisString = stopwatchActivity.formatMillis(stopwatchActivity.currentElapsed);
                    stopwatchActivity.timeText.setText(stopwatchActivity.timeString);
                    stopwatchActivity.milliText.setText(stopwatchActivity.getResources().getString(R.string.milli,
                                                                                                  stopwatchActivity.millisString));
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Inner class, so it reads and writes the activity's inNotification and launchSource directly.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Only the home-key reason is handled; other reasons for closing system dialogs are
            // ignored.
            if ("homekey".equals(reason)) {
                Intent reopenIntent = new Intent();
                reopenIntent.setClass(context.getApplicationContext(), StopwatchActivity.class);
                reopenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pi = PendingIntent.getActivity(context, 0, reopenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Posted with the RequestStopwatch id, the same id that onNewIntent and onDestroy
                // cancel.
                NotificationUtils.showSystemNotification(RequestCodes.RequestStopwatch.id,
                                                         getResources().getString(R.string.stopwatch),
                                                         getResources().getString(R.string.stopwatch_notification_content),
                                                         pi,
                                                         true,
                                                         true,
                                                         "stopwatch",
                                                         "stopwatch");
                inNotification = true;
                // Switching launchSource to fromApp after starting the screen lock keeps
                // onDestroy from starting it a second time.
                if (launchSource == ModeConstants.fromLock) {
                    launchSource = ModeConstants.fromApp;
                    ScreenLockManager.startScreenLock(AppApplication.getInstance().getApplicationContext());
                }
            }
        }

    }

}
