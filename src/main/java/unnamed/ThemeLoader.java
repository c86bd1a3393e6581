/*
 * Finds theme plugin files ending in .lion, maps each to the package name declared inside it, and
 * builds a Resources object over a chosen plugin so its contents can be loaded. Plugin files come
 * from two folders: the plugin path given by PluginPathUtil, and the app's files directory, where
 * initCopyAssetPlugin copies the themes bundled under assets/theme. getPackageName parses each
 * file through PackageParser and caches the result in packageNameCache. getResourcesForZip keeps
 * the Resources of the most recent theme only. Installed companion apps whose package name
 * contains the host's are listed separately by getInstallAPPList.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.DisplayMetrics;

import clock.lock.screen.clocklocker.AppApplication;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class ThemeLoader {
    // package name -> plugin file path
    private static ConcurrentHashMap<String, String> packageNameCache;
    /**
     * Hold the Resources built for one theme and that theme's package name. Each successful
     * getResourcesForZip call for a different package replaces both.
     */
    private static Resources cachedResources;
    private static String cachedThemeName;

    /**
     * Accepts names whose text after the last dot is exactly lion: a.lion passes, while a.lion.bak
     * and a.LION do not. A name with no dot is tested whole, because lastIndexOf returns -1 and
     * the substring then starts at 0.
     */
    static class ThemeFileFilter implements FilenameFilter {
        private Pattern lionPattern = Pattern.compile("lion");

        @Override
        public boolean accept(File dir, String filename) {
            String filenameSuffix = new File(filename).getName();
            return this.lionPattern.matcher(filenameSuffix.substring(filenameSuffix.lastIndexOf(".") + 1)).matches();
        }
    }

    /**
     * Maps each Theme tag's name attribute to its code attribute, read from the bundled
     * theme_config XML resource. initCopyAssetPlugin compares copied plugins against these codes.
     */
    public static Map<String, Integer> getAssetsThemeVersionCode(Context context) {
        Map<String, Integer> themeVersionMap = new HashMap();
        try {
            XmlResourceParser parser = context.getResources().getXml(R.xml.theme_config);
            // A repeated theme name keeps the last code. On an error the map holds whatever was read
            // before it.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("Theme")) {
                        themeVersionMap.put(ValueParser.getString(parser.getAttributeValue(null, "name")), Integer.valueOf(ValueParser.getInt(parser.getAttributeValue(null, "code"))));
                    }
                }
            }
            parser.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return themeVersionMap;
    }

    public static ArrayList<String> getDefaultAssetsThemes() {
        ArrayList<String> themes = new ArrayList();
        AssetManager am = AppApplication.getInstance().getAssets();
        try {
            for (String theme : am.list("theme")) {
                themes.add(theme);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return themes;
    }

    /**
     * Keeps non-system packages whose name contains the host package name without being equal to
     * it. With host a.b, both a.b.city and x.a.b.y qualify, but a.b itself does not.
     */
    public static ArrayList<String> getInstallAPPList() {
        ArrayList<String> packages = new ArrayList();
        PackageManager pm = AppApplication.getInstance().getPackageManager();
        List<PackageInfo> lp = pm.getInstalledPackages(0);
        for (int index = 0; index < lp.size(); index++) {
            PackageInfo info = lp.get(index);
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && info.packageName.contains(PackageUtils.getPackageName()) && !info.packageName.equals(PackageUtils.getPackageName())) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    /**
     * Looks up zipPath among the cached values first, which is a linear scan because the map is
     * keyed by package. On a miss it parses the file with PackageParser: before Lollipop through
     * the constructor taking the path and a four-argument parsePackage, afterwards through the
     * no-argument constructor and parsePackage(File, int). The name is then read from the parsed
     * object's applicationInfo field. Any reflection or parse failure returns the host app's own
     * package name, and that name is not cached.
     */
    protected static String getPackageName(String zipPath) {
        if (packageNameCache != null) {
            synchronized (packageNameCache) {
                Set<Map.Entry<String, String>> setValue = packageNameCache.entrySet();
                Iterator<Map.Entry<String, String>> folderit = setValue.iterator();
                while (folderit.hasNext()) {
                    Map.Entry<String, String> entry = folderit.next();
                    String value = entry.getValue();
                    if (value != null && value.equals(zipPath)) {
                        return entry.getKey();
                    }
                }
            }
        }
        try {
            Object parsedPackage;
            Object packageParser;
            DisplayMetrics metrics;
            // PackageParser is a hidden API, reached by reflection
            Class cls = Class.forName("android.content.pm.PackageParser");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                packageParser = cls.getConstructor(new Class[]{String.class}).newInstance(new Object[]{zipPath});
                metrics = new DisplayMetrics();
                metrics.setToDefaults();
                parsedPackage = cls.getDeclaredMethod("parsePackage", new Class[]{File.class, String.class, DisplayMetrics.class, Integer.TYPE}).invoke(packageParser, new Object[]{new File(zipPath), zipPath, metrics, Integer.valueOf(0)});
            } else {
                packageParser = cls.getConstructor(new Class[0]).newInstance();
                parsedPackage = cls.getDeclaredMethod("parsePackage", new Class[]{File.class, Integer.TYPE}).invoke(packageParser, new Object[]{new File(zipPath), Integer.valueOf(0)});
            }
            Field pkgField = parsedPackage.getClass().getDeclaredField("applicationInfo");
            ApplicationInfo pkg = (ApplicationInfo) pkgField.get(parsedPackage);
            // Created lazily on the first successful parse. Until then the lookup above is
            // skipped.
            if (packageNameCache == null) {
                packageNameCache = new ConcurrentHashMap();
            }
            // Keyed by package, so a second file declaring the same package replaces the first
            // file's entry. A null name is returned without being cached.
            if (pkg.packageName != null) {
                packageNameCache.put(pkg.packageName, zipPath);
            }
            return pkg.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AppApplication.getInstance().getPackageName();
    }

    /**
     * Returns the first .lion file in the plugin folder whose declared package equals pkgName, or
     * null if none does. Files in the app's files directory are not searched.
     */
    public static String getPathByTheme(Context context, String pkgName) {
        String pluginPath = PluginPathUtil.getPluginPath(context);
        String themePath = null;
        String[] list = getThemeList(pluginPath);
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                String packageName = getPackageName(list[i]);
                if (packageName != null && packageName.equals(pkgName)) {
                    themePath = list[i];
                    break;
                }
            }
        }
        return themePath;
    }

    /**
     * Returns the declared package of every .lion file in the plugin folder, in directory-listing
     * order. A file that fails to parse appears as the host's own package name, because of the
     * fallback in getPackageName.
     */
    public static ArrayList<String> getPluginFileList() {
        String pluginPath = PluginPathUtil.getPluginPath(AppApplication.getInstance().getApplicationContext());
        String[] list = getThemeList(pluginPath);
        ArrayList<String> packages = new ArrayList();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                String packageName = getPackageName(list[i]);
                packages.add(packageName);
            }
        }
        return packages;
    }

    /**
     * Same as getPluginFileList, but for the files directory, where initCopyAssetPlugin puts the
     * bundled themes.
     */
    public static ArrayList<String> getPreThemeList() {
        String pluginPath = AppApplication.getInstance().getApplicationContext().getFilesDir().getPath();
        String[] list = getThemeList(pluginPath);
        ArrayList<String> packages = new ArrayList();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                packages.add(getPackageName(list[i]));
            }
        }
        return packages;
    }

    /**
     * Resolves a package name to a plugin file and returns Resources over it, or the host
     * context's Resources when packageName is null or no file matches. A copy in the files
     * directory is found by building filesDir/packageName.lion, which only points at the file when
     * it is named after its package. Otherwise the plugin folder is searched by parsed package.
     * The new AssetManager receives the file through addAssetPath and borrows the host's display
     * metrics and configuration.
     */
    public static Resources getResourcesForZip(Context context, String packageName) {
        String pluginPath;
        if (packageName == null || packageName.length() < 0) {
            return context.getResources();
        }
        if (packageName.equals(cachedThemeName)) {
            return cachedResources;
        }
        if (getPreThemeList().contains(packageName)) {
            pluginPath = context.getFilesDir().getPath() + File.separator + packageName + ".lion";
        } else {
            pluginPath = null;
        }
        if (pluginPath == null) {
            String pluginDir = PluginPathUtil.getPluginPath(context);
            String[] list = getThemeList(pluginDir);
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    String filePackageName = getPackageName(list[i]);
                    if (filePackageName != null && filePackageName.equals(packageName)) {
                        pluginPath = list[i];
                        break;
                    }
                }
            }
        }
        if (pluginPath != null) {
            try {
                AssetManager assetManager = AssetManager.class.newInstance();
                assetManager.getClass().getMethod("addAssetPath", new Class[]{String.class}).invoke(assetManager, new Object[]{pluginPath});
                DisplayMetrics metrics = AppApplication.getInstance().getResources().getDisplayMetrics();
                Configuration config = AppApplication.getInstance().getResources().getConfiguration();
                Resources resources = new Resources(assetManager, metrics, config);
                // The cache is set only after the Resources is built. A failure leaves the
                // previous theme cached, and a later call for this package tries again.
                cachedThemeName = packageName;
                cachedResources = resources;
                return resources;
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return context.getResources();
                }
            }
        }
        return context.getResources();
    }

    /**
     * Returns absolute paths of the .lion files directly inside path, or null when the folder does
     * not exist or holds none. An empty array is never returned.
     */
    public static String[] getThemeList(String path) {
        String[] result = null;
        int i = 0;
        File dir = new File(path);
        if (dir == null) {
            dir.mkdirs();
        }
        ThemeFileFilter filter = new ThemeFileFilter();
        String[] list = null;
        if (dir.exists()) {
            list = dir.list(filter);
        }
        int length = list == null ? 0 : list.length;
        if (length > 0) {
            String[] paths = new String[length];
            while (i < length) {
                if (i < length) {
                    paths[i] = dir.getAbsolutePath() + File.separator + list[i];
                } else {
                    paths[i] = dir.getAbsolutePath() + File.separator + list[i - length];
                }
                i++;
            }
            result = paths;
        }
        return result;
    }

    /**
     * Copies each entry of assets/theme to filesDir/<entry>.lion unless a copy already there has a
     * version code at least equal to the code listed in theme_config. An unlisted entry defaults
     * to 1. For example, with a listed code of 3, a copy at version 2 is deleted and recopied,
     * while a copy at 3 is kept. A failed copy is logged and the next entry is still processed.
     */
    public static void initCopyAssetPlugin(Context context) {
        Map<String, Integer> themeVersionMap = getAssetsThemeVersionCode(context);
        Iterator<String> it = getDefaultAssetsThemes().iterator();
        while (it.hasNext()) {
            String theme = it.next();
            String themePath = context.getFilesDir().getPath() + File.separator + theme + ".lion";
            File file = new File(themePath);
            if (file.exists()) {
                Integer version = themeVersionMap.get(theme);
                int targetVersion = 1;
                if (version != null) {
                    targetVersion = version.intValue();
                }
                // the copied theme is up to date
                if (PackageUtils.getApkVersionCode(context, themePath) >= targetVersion) {
                    continue;
                }
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Both streams are closed when the block ends, including after a read or write
            // failure.
            try (InputStream assetStream = context.getAssets().open("theme" + File.separator + theme);
                 FileOutputStream fos = new FileOutputStream(themePath)) {
                byte[] buffer = new byte[4096];
                while (true) {
                    int n = assetStream.read(buffer);
                    if (n == -1) {
                        break;
                    }
                    fos.write(buffer, 0, n);
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
