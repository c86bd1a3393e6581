/*
 * Base for the app's activities. onCreate forces English resources, hands intent extras to
 * initParams and inflates the layout id from bindLayout. It then applies window and status bar
 * settings, sets the content view and orientation, and finally calls initView with the inflated
 * root. Lifecycle callbacks log, report session and stats events, start LocalService on each
 * resume and clear input method references on destroy. Any exception in the onCreate setup is
 * printed and swallowed, which leaves the activity without content if it happens before
 * setContentView.
 */
package clock.lock.screen.clocklocker.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import clock.lock.screen.clocklocker.service.LocalService;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.lang.reflect.Field;
import java.util.Locale;

import unnamed.StatisticsReporter;
import unnamed.FlurryStats;
import unnamed.DeviceInfo;
import unnamed.LogUtil;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
    /**
     * Read after initParams, so setSteepStatusBar takes effect when called from initParams or
     * earlier.
     */
    private boolean steepStatusBar = false;
    private boolean fullScreen = false;
    private boolean portrait = true;
    private View rootView = null;
    private String logTag = "Lock Screen Clock";
    protected final String className = this.getClass().getSimpleName();

    protected void $Log(String msg) {
        LogUtil.d(logTag, msg);
    }

    public abstract int bindLayout();

    public abstract void initView(final View view);

    public abstract void initParams(Bundle params);

    @Override
    public void onClick(final View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceEnglishLocale();
        $Log(className + "-->onCreate()");
        try {
            Bundle extras = getIntent().getExtras();
            // initParams runs before inflation and receives null when the intent carries no
            // extras.
            initParams(extras);
            rootView = LayoutInflater.from(this).inflate(bindLayout(), null);
            if (fullScreen) {
                // The no-title request has to come before setContentView, as the framework rejects
                // feature requests once content is set.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            if (steepStatusBar)
                applyStatusBarFlags();
            // Runs after the steep flags on API 21 and up, using the themeColor resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                DeviceInfo.setStatusBarUpperAPI21(this, getResources().getColor(R.color.themeColor));
            setContentView(rootView);
            // portrait defaults to true, so the screen is locked to portrait unless it is changed.
            if (!portrait)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            initView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        $Log(className + "--->onDestroy()");
        fixInputMethodManagerLeak(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        $Log(className + "--->onResume()");
        StatisticsReporter.sendBaseStatInfo();
        // Runs on every resume; starting a service that is already running delivers the intent to
        // it again.
        startService();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryStats.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryStats.onEndSession(this);
    }

    // Clears InputMethodManager's hidden view references that still point at this context
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null)
            return;
        // Only API 19 through 22 are handled; other versions return at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;
        InputMethodManager imm;
        imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f;
        Object obj_get;
        // Each field is read by reflection. A View whose context is this one is cleared, and a
        // View from another context stops the whole loop. A missing field throws, is caught, and
        // the loop moves to the next name.
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (f == null)
                    return;
                f.setAccessible(true);
                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) {
                        f.set(imm, null);
                    } else {
                        return;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Mutates the Configuration held by the shared Resources and pushes it back, so layouts
     * inflated afterwards resolve English strings; it runs before inflation for that reason.
     */
    private void forceEnglishLocale() {
        Locale locale = Locale.ENGLISH;
        Configuration config = getResources().getConfiguration();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    protected void startService() {
        startService(new Intent(this, LocalService.class));
    }

    public void setSteepStatusBar(boolean steep) {
        steepStatusBar = steep;
    }

    /**
     * Translucent status and navigation bars from API 19, plus a transparent status bar color from
     * API 21.
     */
    private void applyStatusBarFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
