/*
 * Holds one theme's metadata, such as play type, version and background names, together with a
 * ThemeConfig created at construction. It opens the theme's background video through
 * PluginAssetLoader using the stored package name and videoName.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;

import clock.lock.screen.clocklocker.AppApplication;

/**
 * 主题实体类
 */

public class ThemeInfo{
    public int playType = 0;
    public float version;
    public String videoName;
    public String picBg;
    public int versionCode;
    public int minSupportAppVersion;
    private int type;
    private String themePkg;

    private ThemeConfig mainBean;
    public ThemeInfo(String themePkg){
        this.themePkg = themePkg;
        initMainBean();
    }

    private void initMainBean() {
        mainBean = new ThemeConfig();
    }

    /**
     * Reads themePkg and videoName at call time, so a videoName assigned after construction is the
     * one used.
     */
    public AssetFileDescriptor getBackgroundVideo(){
        return PluginAssetLoader.getBackgroundVideo(AppApplication.getInstance().getApplicationContext(),themePkg, videoName);
    }

    /**
     * Rebuilds an empty ThemeConfig if the field is null, so this getter never returns null.
     */
    public ThemeConfig getMainBean() {
        if(mainBean == null){
            initMainBean();
        }
        return mainBean;
    }

    public int getPlayType() {
        return playType;
    }

    public String getThemePkg() {
        return themePkg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
