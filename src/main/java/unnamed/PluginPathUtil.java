package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Folder of downloaded theme packages (".lion"), apart from the bundled copies that
 * ThemeLoader.initCopyAssetPlugin writes straight into getFilesDir().
 */
public class PluginPathUtil {

    /**
     * Creates the folder when it is missing, so downloads and the plugin scan always find it.
     */
    public static String getPluginPath(Context context) {
        File dir = new File(context.getFilesDir(), "plugin");
        dir.mkdirs();
        return dir.getPath();
    }
}
