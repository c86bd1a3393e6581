package clock.lock.screen.clocklocker.theme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import clock.lock.screen.clocklocker.base.BaseFragmentActivity;
import clock.lock.screen.clocklocker.main.adapter.themelist.MainThemeModel;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.io.File;

import unnamed.GeneralReminderDialog;
import unnamed.ThemeLoader;
import unnamed.ThemeManager;
import unnamed.ThemeSettingResultFragment;
import unnamed.ThemeShowFragment;

/**
 * Page of the theme passed in the "theme" extra (a MainThemeModel): ThemeShowFragment previews,
 * downloads and applies it, then ThemeSettingResultFragment shows the result. A theme with a file
 * in the plugin folder can be deleted; the page then finishes with result 0 and the package in
 * "theme", which MainActivity hands to the theme list.
 */
public class ThemeShowActivity extends BaseFragmentActivity implements ThemeShowFragment.ThemeSaveListener {
    private MainThemeModel themeModel;
    private ThemeShowFragment showFragment;
    private View deleteView;

    @Override
    public int bindLayout() {
        return R.layout.activity_theme_show;
    }

    @Override
    public void initParams(Bundle params) {
        themeModel = getIntent().getParcelableExtra("theme");
    }

    @Override
    public void initView(View view) {
        showFragment = new ThemeShowFragment();
        showFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.theme_show_container, showFragment).commit();
        findViewById(R.id.tv_theme_back).setOnClickListener(this);
        deleteView = findViewById(R.id.tv_theme_delete);
        deleteView.setOnClickListener(this);
        if (ThemeLoader.getPathByTheme(this, themeModel.getThemePkg()) != null) {
            deleteView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_theme_back:
                onBackPressed();
                break;
            case R.id.tv_theme_delete:
                deleteTheme();
                break;
        }
    }

    @Override
    public void onSaveTheme() {
        deleteView.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.theme_show_container, new ThemeSettingResultFragment()).commit();
    }

    /**
     * Asked by ThemeShowFragment when its button is tapped during a download: OK stops it.
     */
    public void showCancelDialog() {
        GeneralReminderDialog dialog = new GeneralReminderDialog(this);
        dialog.setContent(getString(R.string.theme_download_cancel));
        dialog.addOkButton(getString(R.string.theme_download_stop));
        dialog.addCancelButton();
        dialog.setListener(new GeneralReminderDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int index) {
                if (index == 0) {
                    showFragment.onDownloadCancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * Removes the package file and its entry in the theme map; the classic theme takes over if
     * this one was applied.
     */
    private void deleteTheme() {
        String pkg = themeModel.getThemePkg();
        String path = ThemeLoader.getPathByTheme(this, pkg);
        if (path != null) {
            new File(path).delete();
        }
        ThemeManager.getInstance().delectThemes(pkg);
        if (pkg.equals(ThemeManager.getInstance().getTheme())) {
            ThemeManager.getInstance().setTheme(ThemeManager.CLASSIC_THEME_PKG);
        }
        setResult(0, new Intent().putExtra("theme", pkg));
        finish();
    }
}
