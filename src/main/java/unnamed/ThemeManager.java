/*
 * Holds the current theme and a map of parsed ThemeInfo objects for the rest of the app.
 * getThemeMap fills the map on first use from bundled copies, installed companion apps and plugin
 * files, tagging each with a type number. getThemeBeanByThemePkg reads through the map and parses
 * on a miss. The current theme is applied lazily by getThemeBean, and the color, name and clock
 * getters all go through it. One instance exists, created by the holder class on the first
 * getInstance call.
 */
package unnamed;

import clock.lock.screen.clocklocker.AppApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class ThemeManager {
    /**
     * Computed from the host package name during class initialization, so AppApplication must
     * already be set up when this class is first used.
     */
    public static final String CITY_THEME_PKG = (AppApplication.getInstance().getPackageName() + ".city");
    public static final String CLASSIC_THEME_PKG = (AppApplication.getInstance().getPackageName() + ".classic");
    private static final List<String> DEFAULT_THEME_NAMES = Arrays.asList(new String[]{"classic"});
    private String picBackground;
    private ThemeInfo themeBean;
    private LinkedHashMap<String, ThemeInfo> themeMap;
    private String theme = CLASSIC_THEME_PKG;

    /**
     * The JVM initializes this nested class, and therefore the instance, only on the first
     * getInstance call, and does so once.
     */
    static class ThemeManagerHolder {
        private static final ThemeManager INSTANCE = new ThemeManager();
    }

    public static ThemeManager getInstance() {
        return ThemeManagerHolder.INSTANCE;
    }

    // falls back to the classic theme when the package has no theme
    private void applyTheme(String theme) {
        this.themeBean = getThemeBeanByThemePkg(theme);
        if (this.themeBean == null) {
            if (!CLASSIC_THEME_PKG.equals(theme)) {
                // setTheme stores classic in preferences and applies it. If classic also has no
                // theme, the equals check above stops the recursion and themeBean stays null.
                setTheme(CLASSIC_THEME_PKG);
            }
            return;
        }
        this.theme = theme;
        this.picBackground = this.themeBean.picBg;
    }

    private ThemeInfo loadThemeBean(String pakageName) {
        return new ThemeBeanParser().getThemeBean(AppApplication.getInstance().getApplicationContext(), pakageName);
    }

    /**
     * Tags the bean with type 2, the same number getThemeMap gives plugin packages.
     */
    public void addNewPluginThemes(String path, ThemeInfo pluginBean) {
        pluginBean.setType(2);
        getThemeMap().put(path, pluginBean);
    }

    public void delectThemes(String path) {
        getThemeMap().remove(path);
    }

    public ThemeConfig.BackgroundBean getBackgroundBean() {
        return getThemeBean().getMainBean().getBackgroundBean();
    }

    public int getClockIconColor() {
        return getThemeBean().getMainBean().clockIconColor;
    }

    public ThemeConfig.ClockBean getClockViewBean() {
        return getThemeBean().getMainBean().getClockBean();
    }

    /**
     * Reuses the current bean when packageName is the active theme. Otherwise it reads through the
     * map, parsing and storing the theme on a miss.
     */
    public ThemeConfig.ClockBean getClockViewBean(String packageName) {
        if (getTheme().equals(packageName)) {
            return getClockViewBean();
        }
        return getThemeBeanByThemePkg(packageName).getMainBean().getClockBean();
    }

    public float getDateTextPostion() {
        return getThemeBean().getMainBean().dateTextPosition;
    }

    public String getPicBackground() {
        return this.picBackground;
    }

    public int getThemTextLightColor() {
        return getThemeBean().getMainBean().textLightColor;
    }

    public String getTheme() {
        return this.theme;
    }

    /**
     * Applies the stored theme on first use. If applying fails, themeBean stays null and the next
     * call tries again.
     */
    public ThemeInfo getThemeBean() {
        if (this.themeBean == null) {
            applyTheme(this.theme);
        }
        return this.themeBean;
    }

    public ThemeInfo getThemeBeanByThemePkg(String packageName) {
        // A failed parse is not stored, so every later call for that package parses again.
        ThemeInfo themeInfo = getThemeMap().get(packageName);
        if (themeInfo != null) {
            return themeInfo;
        }
        themeInfo = loadThemeBean(packageName);
        if (themeInfo != null) {
            getThemeMap().put(packageName, themeInfo);
        }
        return themeInfo;
    }

    public ThemeInfo getThemeBeanFromPath(String path) {
        // Resolves the file's declared package, then parses that package's theme.xml without
        // reading or filling the theme map.
        return new ThemeBeanParser().getThemeBean(AppApplication.getInstance().getApplicationContext(), ThemeLoader.getPackageName(path));
    }

    /**
     * Built once; later changes go through addNewPluginThemes and delectThemes. Files-directory
     * packages are split by the part after the host name and a dot: with host a.b, a.b.classic is
     * a default theme, while a.b.city joins the plugin list. Default themes load first as type 0,
     * then installed apps as type 3, then plugin packages as type 2. A package found twice keeps
     * its first position in the map but ends up with the later bean and type.
     */
    public LinkedHashMap<String, ThemeInfo> getThemeMap() {
        if (this.themeMap == null) {
            this.themeMap = new LinkedHashMap();
            ArrayList<String> preThemeList = ThemeLoader.getPreThemeList();
            ArrayList<String> defaultThemeList = new ArrayList();
            ArrayList<String> appList = ThemeLoader.getInstallAPPList();
            ArrayList<String> pluginList = ThemeLoader.getPluginFileList();
            for (int index = 0; index < preThemeList.size(); index++) {
                // Names no longer than the host name plus one character are skipped, so the
                // substring below always has at least one character.
                if (!(preThemeList.get(index) == null || preThemeList.get(index).length() <= AppApplication.getInstance().getPackageName().length() + 1)) {
                    if (DEFAULT_THEME_NAMES.contains(preThemeList.get(index).substring(AppApplication.getInstance().getPackageName().length() + 1))) {
                        defaultThemeList.add(preThemeList.get(index));
                    } else {
                        pluginList.add(preThemeList.get(index));
                    }
                }
            }
            for (int index = 0; index < DEFAULT_THEME_NAMES.size(); index++) {
                String pakName = AppApplication.getInstance().getPackageName() + "." + DEFAULT_THEME_NAMES.get(index);
                if (defaultThemeList.contains(pakName)) {
                    ThemeInfo themeInfo = loadThemeBean(pakName);
                    if (themeInfo != null) {
                        this.themeMap.put(pakName, themeInfo);
                        themeInfo.setType(0);
                    }
                }
            }
            for (int i = 0; i < appList.size(); i++) {
                ThemeInfo themeInfo = loadThemeBean(appList.get(i));
                if (themeInfo != null) {
                    themeInfo.setType(3);
                    this.themeMap.put(appList.get(i), themeInfo);
                }
            }
            for (int i = 0; i < pluginList.size(); i++) {
                ThemeInfo themeInfo = loadThemeBean(pluginList.get(i));
                if (themeInfo != null) {
                    themeInfo.setType(2);
                    this.themeMap.put(pluginList.get(i), themeInfo);
                }
            }
        }
        return this.themeMap;
    }

    public String getThemeName() {
        return getThemeBean().getMainBean().name;
    }

    public int getThemeTextColor() {
        return getThemeBean().getMainBean().textColor;
    }

    /**
     * Persists the choice under the key theme before applying it. If applying falls back, the
     * stored value is overwritten with the classic package.
     */
    public void setTheme(String theme) {
        SharedPrefsProvider.getThemeSP(AppApplication.getInstance().getApplicationContext()).putString("theme", theme);
        this.theme = theme;
        applyTheme(theme);
    }
}
