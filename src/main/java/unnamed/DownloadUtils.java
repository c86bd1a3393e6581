/*
 * Static helpers for downloads: validators that throw on bad input, file-name extraction from a
 * URL, and a network test.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class DownloadUtils {

    /**
     * 检查文件名
     */
    public static void checkName(String fileName) {
        // TextUtils.isEmpty is true for null or empty, so both raise NullPointerException. Any
        // slash is rejected because the name is joined onto a folder path.
        if (TextUtils.isEmpty(fileName)) {
            throw new NullPointerException("the fileName can't be null");
        }
        if (fileName.contains("/")) {
            throw new IllegalArgumentException("File name has illegal char '/'");
        }
    }

    /**
     * 检查保存文件路径
     */
    public static void checkPath(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("the path can't be null");
        }
    }

    /**
     * 检查URL
     */
    public static void checkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("the url can't be null");
        }
        // Only a prefix test: https URLs pass, and so does any string that starts with http.
        if (!url.startsWith("http")) {
            throw new IllegalArgumentException("url error");
        }
    }


    /**
     * 从url提取文件名
     */
    public static String getFileNameFromUrl(String url) {
        return getFileNameFromUrl(url, true);
    }

    /**
     * 从url提取文件名
     *
     * @param withExtension 文件名是否包含扩展名；
     */
    public static String getFileNameFromUrl(String url, boolean withExtension) {
        checkUrl(url);
        //通过'/'划分url，得到文件+扩展
        String[] splitUrl = url.split("/");
        String fileNameWithExtension = splitUrl[splitUrl.length - 1];
        if (withExtension) {
            return fileNameWithExtension;
        }

        //划分出文件+扩展
        String[] splitFileNamePlusExtension = fileNameWithExtension
                .split("\\.");

        // Keeps only the text before the first dot: a.b.png gives a.
        return splitFileNamePlusExtension[0];
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // Any active network counts, whatever its connection state. A null context returns
            // false.
            if (mNetworkInfo != null) {
                return true;
            }
        }
        return false;
    }
}
