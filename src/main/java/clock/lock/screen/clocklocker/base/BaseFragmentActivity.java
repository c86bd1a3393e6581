/*
 * Base for the app's fragment-hosting activities. Its creation sequence sets the English locale,
 * passes intent extras to initParams and inflates bindLayout. It then applies optional full-screen
 * and steep status bar flags and the theme status bar color on API 21+, before setting the content
 * view and orientation and calling initView. Exceptions in that sequence are printed and
 * swallowed. Session start and end go to FlurryStats in onStart and onStop, onResume reports stats
 * and logs but starts no service, and onDestroy clears input method references tied to this
 * activity.
 */
package clock.lock.screen.clocklocker.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.lang.reflect.Field;
import java.util.Locale;

import unnamed.StatisticsReporter;
import unnamed.FlurryStats;
import unnamed.DeviceInfo;
import unnamed.LogUtil;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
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
            // Extras are null when the intent carries none, so initParams must accept null.
            initParams(extras);
            rootView = LayoutInflater.from(this).inflate(bindLayout(), null);
            if (fullScreen) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Must precede setContentView; the framework refuses feature requests once content
                // is set.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            if (steepStatusBar) {
                applyStatusBarFlags();
            }
            // Applied after the steep flags, with the themeColor resource as the status bar color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DeviceInfo.setStatusBarUpperAPI21(this, getResources().getColor(R.color.themeColor));

            }
            setContentView(rootView);
            if (!portrait)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // initView receives the same root that was set as content, after all window setup.
            initView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        $Log(className + "--->onDestroy()");
        // Clears references only on the API levels the helper handles.
        fixInputMethodManagerLeak(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsReporter.sendBaseStatInfo();
        $Log(className + "--->onResume()");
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

    /**
     * Adds translucent status and navigation flags from API 19 and a transparent status bar color
     * from API 21; only reached when steepStatusBar is true.
     */
    private void applyStatusBarFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Overwrites the locale in the shared Resources configuration before inflation, so layouts and
     * strings load in English whatever the device language.
     */
    private void forceEnglishLocale() {
        Locale locale = Locale.ENGLISH;
        Configuration config = getResources().getConfiguration();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    // Clears InputMethodManager's hidden view references that still point at this context
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null)
            return;
        // Returns unless running on API 19 to 22.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;
        InputMethodManager imm;
        imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f;
        Object obj_get;
        // For each hidden field name: clear it when it holds a View from destContext, return from
        // the method when it holds a View from another context, and on a lookup or access failure
        // print the error and try the next name.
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
}
