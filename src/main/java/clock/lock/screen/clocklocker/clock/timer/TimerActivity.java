/*
 * Runs a countdown screen around a TimerView and keeps a system alarm in step with it. Starting
 * the view schedules an alarm for now plus the remaining time, while pausing, resetting or
 * deleting cancels it under the same request id. When the activity pauses it saves the absolute
 * end time and the total to shared prefs if running, or zeros them otherwise, so onCreate can
 * resume a still-running countdown. The "from" extra marks lock-screen launches, which show over
 * the keyguard and restart the lock screen on the home key or on destroy. A TimerAlarmEvent and
 * the view's finish callback together decide whether the button bar stays visible.
 */
package clock.lock.screen.clocklocker.clock.timer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.base.BaseActivity;
import clock.lock.screen.clocklocker.clock.timer.view.TimerView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.AlarmScheduler;
import unnamed.ModeConstants;
import unnamed.TimerAlarmEvent;
import unnamed.ScreenLockManager;
import unnamed.RequestCodes;
import unnamed.DeviceInfo;
import unnamed.DensityUtil;
import unnamed.SharedPrefsProvider;
import unnamed.ToastUtils;

public class TimerActivity extends BaseActivity implements TimerView.TimerListener {
    private boolean timerFinished;
    /**
     * True once a TimerAlarmEvent has arrived since the last onResume; onTimerFinsh hides the
     * button bar only while it is false.
     */
    private boolean messageEventReceived;
    private ImageView playButtonIcon;
    private View playLayout;
    private TimerView timerView;
    private HomeKeyReceiver homeKeyReceiver;
    private View pauseInfoLayout;
    private TextView pauseInfoText;
    private View resetButton;
    private View deleteButton;
    private View mainContainer;
    private View buttonLayout;
    /**
     * Read from the "from" extra in initParams and onNewIntent, and set back to fromApp by the
     * home key receiver.
     */
    private int launchSource;

    @Override
    public int bindLayout() {
        return R.layout.activity_timer;
    }

    @Override
    public void initParams(Bundle params) {
        // fromLock marks a launch over the lock screen. It decides the toast style, showing when
        // locked, and relocking on exit.
        launchSource = getIntent().getIntExtra("from", ModeConstants.fromApp);
    }

    @Override
    public void initView(View view) {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.timer);
        findViewById(R.id.font_back).setOnClickListener(this);
        mainContainer = findViewById(R.id.main_container);
        this.timerView = (TimerView) findViewById(R.id.timerview);
        playButtonIcon = (ImageView) findViewById(R.id.iv_play);
        playLayout = findViewById(R.id.layout_play);
        playLayout.setOnClickListener(this);
        resetButton = findViewById(R.id.iv_reset);
        resetButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.iv_delect);
        deleteButton.setOnClickListener(this);
        pauseInfoLayout = findViewById(R.id.pause_info);
        pauseInfoText = (TextView) findViewById(R.id.tv_pause_info);
        buttonLayout = findViewById(R.id.layout_button);
        this.timerView.setOnTimerListener(this);
        // Registered here and unregistered in onDestroy. The system sends
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" when the home key is pressed.
        this.homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(this.homeKeyReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.font_back:
                onBackPressed();
                break;
            // Delete also hides the delete and reset buttons, while reset leaves them shown. Both
            // cancel the scheduled alarm and collapse the pause note.
            case R.id.iv_delect:
                this.playButtonIcon.setImageResource(R.drawable.ico_play);
                this.deleteButton.setVisibility(View.INVISIBLE);
                this.resetButton.setVisibility(View.INVISIBLE);
                this.timerView.delect();
                hidePauseInfo();
                stopCountdown();
                break;
            case R.id.iv_reset:
                this.playButtonIcon.setImageResource(R.drawable.ico_play);
                this.timerView.reset();
                hidePauseInfo();
                stopCountdown();
                break;
            case R.id.layout_play:
                // A running timer is paused and its alarm cancelled. Pressing play again schedules
                // a new alarm from the time then left.
                if (this.timerView.isPlaying()) {
                    this.playButtonIcon.setImageResource(R.drawable.ico_play);
                    this.timerView.pause();
                    showPauseInfo();
                    stopCountdown();
                    return;
                } else if (this.timerView.start()) {
                    this.deleteButton.setVisibility(View.VISIBLE);
                    this.resetButton.setVisibility(View.VISIBLE);
                    this.playButtonIcon.setImageResource(R.drawable.ico_pause);
                    hidePauseInfo();
                    startCountdown();
                    return;
                } else {
                    if (launchSource == ModeConstants.fromLock) {
                        ToastUtils.showToastOfLock(getResources().getString(R.string.plase_set_the_time), mainContainer, 0);
                    } else {
                        ToastUtils.showShort(getResources().getString(R.string.plase_set_the_time));
                    }

                    return;
                }
            default:
                break;
        }
    }

    private void stopCountdown() {
        AlarmScheduler.getInstance(getApplicationContext()).stopTimer(RequestCodes.RequestTimer.id);
    }

    private void startCountdown() {
        // The alarm time is absolute wall-clock time, so with 90000 ms left it fires 90 s from
        // now. The same RequestTimer id lets stopCountdown cancel it.
        AlarmScheduler.getInstance(getApplicationContext()).startTimer(RequestCodes.RequestTimer.id, System.currentTimeMillis() + this.timerView.getCurrentTime());
    }

    private void showPauseInfo() {
        // Fills the note with the time used and the time left, then grows its height from 48 dp to
        // 92 dp over 500 ms.
        this.pauseInfoText.setText(getString(R.string.timer_pause_text, this.timerView.getUsedTimeText(), this.timerView.getLeftTimeText()));
        if (View.INVISIBLE == this.pauseInfoLayout.getVisibility()) {
            this.pauseInfoLayout.setVisibility(View.VISIBLE);
        }
        ValueAnimator va = ValueAnimator.ofInt(DensityUtil.dp2px(48.0f), DensityUtil.dp2px(92.0f)).setDuration(500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Fresh params each frame drop any margins or weight set in the layout.
                TimerActivity.this.pauseInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (Integer) animation.getAnimatedValue()));
            }
        });
        // The play button is unclickable while the height animates, so a second tap cannot start
        // the opposite animation midway.
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                TimerActivity.this.playLayout.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                TimerActivity.this.playLayout.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        va.start();
    }

    private void hidePauseInfo() {
        // Only a visible note is collapsed. It shrinks back to 48 dp and becomes INVISIBLE at the
        // end, keeping its space in the layout.
        if (this.pauseInfoLayout.getVisibility() == View.VISIBLE) {
            ValueAnimator va = ValueAnimator.ofInt(DensityUtil.dp2px(92.0f), DensityUtil.dp2px(48.0f)).setDuration(500);
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    TimerActivity.this.playLayout.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    TimerActivity.this.pauseInfoLayout.setVisibility(View.INVISIBLE);
                    TimerActivity.this.playLayout.setClickable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    TimerActivity.this.pauseInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (Integer) animation.getAnimatedValue()));
                }
            });
            va.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads launchSource and timerView after super.onCreate returns, so both must be set by
        // then.
        if (launchSource == ModeConstants.fromLock) {
            DeviceInfo.setActivityShowWhenLocked(this);
        }

        // timer_time holds the end time in ms saved by onPause, or 0 when nothing was running.
        long leftTime = SharedPrefsProvider.getGlobalSP(this).getLong("timer_time", 0);
        // Compared in whole seconds, so an end time within the current second is not resumed: now
        // 10200 and end 10500 give 10 < 10, which is false. A stored 0 never passes.
        if (System.currentTimeMillis() / 1000 < leftTime / 1000) {
            long totalTime = SharedPrefsProvider.getGlobalSP(this).getLong("timer_total", 0);
            this.timerView.setTotalTime(totalTime);
            // Remaining time is recomputed from the saved end, so time spent away is subtracted.
            this.timerView.setCurrentTime(leftTime - System.currentTimeMillis());
            this.timerView.reStart();
            this.deleteButton.setVisibility(View.VISIBLE);
            this.resetButton.setVisibility(View.VISIBLE);
            this.playButtonIcon.setImageResource(R.drawable.ico_pause);
        }
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Puts the lock screen back after a launch from it. The home key handler clears fromLock
        // first, so this cannot run twice.
        if (launchSource == ModeConstants.fromLock) {
            ScreenLockManager.startScreenLock(AppApplication.getInstance().getApplicationContext());
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unregisterReceiver(this.homeKeyReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimerAlarmEvent event) {
        // Runs on the main thread, so views can be touched directly. It shows the button bar even
        // if onTimerFinsh hid it earlier.
        this.messageEventReceived = true;
        this.buttonLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            launchSource = intent.getIntExtra("from", ModeConstants.fromApp);
            // Mirrors onCreate for an activity brought back with a new intent.
            if (launchSource == ModeConstants.fromLock) {
                DeviceInfo.setActivityShowWhenLocked(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.timerView.isPlaying()) {
            // Saved as an absolute end time so onCreate can work out what is left after any time
            // away.
            SharedPrefsProvider.getGlobalSP(this).putLong("timer_time", System.currentTimeMillis() + this.timerView.getCurrentTime());
            SharedPrefsProvider.getGlobalSP(this).putLong("timer_total", this.timerView.getTotalTime());
            return;
        }
        // A paused or idle timer leaves zeros, so it is not restored on the next onCreate.
        SharedPrefsProvider.getGlobalSP(this).putLong("timer_time", 0);
        SharedPrefsProvider.getGlobalSP(this).putLong("timer_total", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags start over each time the activity comes to the foreground.
        this.messageEventReceived = false;
        this.timerFinished = false;
    }

    @Override
    public void onTimerFinsh() {
        this.playButtonIcon.setImageResource(R.drawable.ico_play);
        this.timerView.reset();
        this.timerFinished = true;
        // If the alarm event came first, the bar stays shown. If it comes later, onMessageEvent
        // shows the bar again.
        if (!this.messageEventReceived) {
            this.buttonLayout.setVisibility(View.GONE);
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other reasons for closing system dialogs are ignored. Once launchSource is reset to
            // fromApp, later home presses do nothing here.
            if ("homekey".equals(intent.getStringExtra("reason"))) {
                if (launchSource == ModeConstants.fromLock) {
                    launchSource = ModeConstants.fromApp;
                    ScreenLockManager.startScreenLock(AppApplication.getInstance().getApplicationContext());
                }
            }
        }
    }
}
