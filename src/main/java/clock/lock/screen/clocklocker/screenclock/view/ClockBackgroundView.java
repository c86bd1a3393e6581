/*
 * Shows a lock screen theme's background, either as a scaled picture or as a looping video on a
 * SurfaceView kept behind the other children. prepare picks the mode from the theme's play type,
 * and for video it builds a fresh player through setVideoBg. display and displayDelay resume the
 * player and schedule an automatic pause, while pause and dismiss cancel pending work and then
 * stop or release the player. One Handler carries both the delayed display and the delayed pause,
 * and each method that posts to it clears all its callbacks first, so only the latest posted task
 * stays pending. The sound choice is saved under theme_video_sound_open and read back whenever a
 * player starts.
 */
package clock.lock.screen.clocklocker.screenclock.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import unnamed.DensityUtil;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Priority;
import unnamed.LogUtil;
import unnamed.RequestStarter;
import unnamed.ScaleAndCenterTransformation;
import unnamed.SharedPrefsProvider;
import unnamed.SurfaceVideoView;
import unnamed.ThemeManager;
import unnamed.ThemePicKey;
import com.bumptech.glide.request.transition.Transition;
import unnamed.VideoPlayer;

public class ClockBackgroundView extends RelativeLayout {
    /**
     * Runs displayTask and pauseTask on the looper of the thread that builds the view.
     */
    private Handler handler = new Handler();
    private Runnable displayTask = new Runnable() {
        @Override
        public void run() {
            display();
        }
    };
    private SurfaceView surfaceView;
    private VideoPlayer videoPlayer;
    /**
     * Fires when the auto-close delay ends. Exceptions are printed rather than thrown, so a
     * failing pause does not escape into the handler's thread.
     */
    private Runnable pauseTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (videoPlayer != null) {
                    videoPlayer.onPause();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    };

    public ClockBackgroundView(Context context) {
        super(context);
    }

    public ClockBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rounds 30 s up to whole loops with integer division. For a 12000 ms clip: 30000/12000 = 2,
     * plus 1 gives 3, times 12000 gives 36000 ms. A 40000 ms clip gives (0+1)*40000 = 40000 ms.
     * display checks the player for null before calling this.
     */
    public void autoCloseVideo() {
        // pause at the end of the first full loop after 30 seconds
        int delay = ((30000 / videoPlayer.getDuration()) + 1) * videoPlayer.getDuration();
        if (handler != null) {
            // Clearing first drops any queued displayTask or earlier pause, so only this pause
            // remains.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(pauseTask, delay);
        }
    }

    /**
     * Flips the volume and saves the new state. The saved flag later decides whether displayDelay
     * waits and which volume setVideoBg starts with.
     */
    public void changeSoundState() {
        if (videoPlayer != null) {
            if (videoPlayer.isVolumeClose()) {
                videoPlayer.OpenVolume();
                SharedPrefsProvider.getThemeSP(getContext()).putBoolean("theme_video_sound_open", true);
            } else {
                videoPlayer.CloseVolume();
                SharedPrefsProvider.getThemeSP(getContext()).putBoolean("theme_video_sound_open", false);
            }
        }
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        if (videoPlayer != null) {
            videoPlayer.onDestroy();
        }
    }

    public void display() {
        try {
            // Removes a queued displayTask, so a delayed call cannot resume the player a second
            // time.
            handler.removeCallbacksAndMessages(null);
            if (videoPlayer != null) {
                LogUtil.d("ClockBackgroundView", "display");
                videoPlayer.onResume();
                autoCloseVideo();
            }
        } catch (Exception unused) {
        }
    }

    /**
     * With sound on, the resume waits delayMillis. For example, with 500 the display runs 500 ms
     * later unless pause, dismiss or another display clears it first. With sound off the player
     * resumes at once.
     */
    public void displayDelay(long delayMillis) {
        if (SharedPrefsProvider.getThemeSP(getContext()).getBoolean("theme_video_sound_open", false)) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(displayTask, delayMillis);
        } else {
            display();
        }
    }

    public void pause() {
        // Without this, a queued displayTask could restart playback after the pause.
        handler.removeCallbacksAndMessages(null);
        if (videoPlayer != null) {
            videoPlayer.onPause();
        }
    }

    /**
     * Play type 0 loads a picture and 1 plays a video. Any other value leaves the background
     * unchanged.
     */
    public void prepare(String theme) {
        if (ThemeManager.getInstance().getThemeBean().getPlayType() == 0) {
            // Glide loads the theme picture at immediate priority, scaled and centred using the
            // screen_lock_clock dimension. The target is the screen width by the screen height
            // plus the bar height, so the image also covers the bar area. setBackground runs
            // later, when the resource is ready.
            RequestStarter.with(this).load(new ThemePicKey(theme, ThemeManager.getInstance().getPicBackground())).priority(Priority.IMMEDIATE).transform(new ScaleAndCenterTransformation(this.getResources().getDimension(R.dimen.screen_lock_clock))).into(new SimpleTarget<Drawable>(DensityUtil.screenWidth, DensityUtil.screenHeight + DensityUtil.barHeight) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    setBackground(resource);
                }
            });
        } else if (ThemeManager.getInstance().getThemeBean().getPlayType() == 1) {
            // The SurfaceView is created once and reused by later prepare calls.
            if (surfaceView == null) {
                surfaceView = new SurfaceView(getContext());
            }
            // Removing first means the reused SurfaceView is never added while it still has a
            // parent. Index 0 keeps it behind other children.
            removeView(surfaceView);
            // addViewInLayout adds the view without requesting a new layout pass.
            addViewInLayout(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setVideoBg();
        }
    }

    /**
     * Needs surfaceView to exist, which prepare ensures before calling this.
     */
    public void setVideoBg() {
        // The new player is assigned before the try, so on a failure later calls act on a player
        // that never started. A former player is released first.
        if (videoPlayer != null) {
            videoPlayer.onDestroy();
        }
        videoPlayer = new VideoPlayer();
        videoPlayer.setDisplay(new SurfaceVideoView(surfaceView));
        try {
            // The theme's clip is given as an AssetFileDescriptor. The descriptor, start offset
            // and length together locate the clip, which may sit inside a larger file.
            AssetFileDescriptor backgroundVideo = ThemeManager.getInstance().getThemeBean().getBackgroundVideo();
            videoPlayer.setSource(backgroundVideo.getFileDescriptor(), backgroundVideo.getStartOffset(), backgroundVideo.getLength());
            videoPlayer.play();
            // The starting volume follows the saved sound flag, which is off when no value is
            // stored.
            if (SharedPrefsProvider.getThemeSP(getContext()).getBoolean("theme_video_sound_open", false)) {
                videoPlayer.OpenVolume();
            } else {
                videoPlayer.CloseVolume();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
