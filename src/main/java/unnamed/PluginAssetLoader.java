/*
 * Opens a named asset from a theme, using an installed package's Resources, or ThemeLoader's
 * resources for a zip of that name when no such package is installed. Both openers return null on
 * a null argument or on any failure. The caller owns the returned stream or descriptor and should
 * close it. getXmlPullParser turns such a stream into a parser.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Get assets from an installed package or from a theme zip.
 */
public class PluginAssetLoader {

    public static AssetFileDescriptor getBackgroundVideo(Context context, String packageName, String videoName) {
        if (context == null || packageName == null || videoName == null) {
            return null;
        }
        AssetFileDescriptor afd = null;
        try {
            Resources resources;
            if (PackageUtils.isInstalled(context, packageName)) {
                resources = context.getPackageManager().getResourcesForApplication(packageName);
            } else {
                resources = ThemeLoader.getResourcesForZip(context, packageName);
            }
            AssetManager assetManager = resources.getAssets();
            // openFd works only for assets stored uncompressed in the package; a compressed one
            // throws, and the method returns null.
            afd = assetManager.openFd(videoName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return afd;
    }

    public static InputStream getInputStream(Context context, String packageName, String xmlName) {
        if (context == null || packageName == null || xmlName == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            Resources resources;
            if (PackageUtils.isInstalled(context, packageName)) {
                resources = context.getPackageManager().getResourcesForApplication(packageName);
            } else {
                resources = ThemeLoader.getResourcesForZip(context, packageName);
            }
            AssetManager assetManager = resources.getAssets();
            inputStream = assetManager.open(xmlName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public static XmlPullParser getXmlPullParser(InputStream in) {
        XmlPullParser parser = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            // A null encoding lets the parser detect it from the input, and any setup error
            // returns null rather than a parser without input.
            parser.setInput(in, null);
        } catch (Exception e) {
            e.printStackTrace();
            parser = null;
        }

        return parser;
    }
}
