/*
 * Resolves ad unit IDs for a placement and an ID index, with a server-side ID taking priority over
 * a local default. The defaults come from the asset default_ids_file.txt, read once when the
 * singleton is built and parsed as JSON shaped like {"place": {"idsIndex": "id"}}. getAdid is the
 * entry point: it looks up the local ID through getInstance and getID, then passes it to
 * getIDFromServer. The server lookup also takes a user group, "old" or "new", worked out from the
 * install time.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import clock.lock.screen.clocklocker.AppApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

import org.json.JSONObject;

/**
 * @Description: 管理广告ID的管理分配类
 */
public class AdIdManager {
    private static AdIdManager instance = null;

    /**
     * Parsed asset content; stays null if reading or parsing fails, and getID then returns null
     * for every lookup.
     */
    private JSONObject config;

    /**
     * "old" once more than installDistanceDays days have passed since install: with 3 days the
     * limit is 259,200,000 ms, so an install 4 days ago gives "old".
     */
    private static String getUserGroup() {
        long installTime = PackageUtils.getAppInstallTime();
        boolean oldUser = System.currentTimeMillis() - installTime > ServerConfig.getInstance().installDistanceDays.get() * 24 * 60 * 60 * 1000;
        return oldUser ? "old" : "new";
    }

    private AdIdManager(Context context) {
        try {
            String data = readAssetFile(context);
            // The Java literal "\\n" is the two characters backslash and n, so escaped newline
            // sequences in the asset text are removed before JSON parsing.
            data = data.replace("\\n", "");
            config = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole asset in 4096-byte chunks; an IOException is ignored, so whatever was read
     * before the failure, possibly nothing, is returned.
     */
    private String readAssetFile(Context context) {
        final int BUFSIZE = 4096;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(context.getAssets().open("default_ids_file.txt"));
            byte[] data = new byte[BUFSIZE];
            int len;
            while ((len = in.read(data)) > 0) {
                outStream.write(data, 0, len);
            }
        } catch (IOException e) {

        } finally {
            closeQuietly(in);
        }
        return outStream.toString();
    }

    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Looks up config[place][idsIndex]; a missing place, missing index or non-string value ends in
     * the caught exception and a null result.
     */
    public String getID(String place, String idsIndex) {
        String result = null;
        if (config != null) {
            try {
                JSONObject jo = config.getJSONObject(place);
                result = jo.getString(idsIndex);
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 对于服务器端配置的index对应的广告ID，则优先使用服务端给出的
     */
    public static String getIDFromServer(String id, String place, String idsIndex) {
        String serverId = ServerConfig.getInstance().getADID(idsIndex, place, getUserGroup());
        // Only a non-null, non-empty server value replaces the local ID, which may itself be null.
        if (serverId != null && !TextUtils.isEmpty(serverId)) {
            id = serverId;
        }
        return id;
    }
    
    /**
     * The context is used only by the call that creates the instance; later calls return the
     * existing one.
     */
    public static AdIdManager getInstance(Context context) {
        if (null == instance) {
            synchronized (AdIdManager.class) {
                if (null == instance) {
                    instance = new AdIdManager(context);
                }
            }
        }
        return instance;
    }

    public static String getAdid(String place,String idsIndex){
        String id = AdIdManager.getInstance(AppApplication.getInstance().getApplicationContext()).getID(place, idsIndex);
        id = getIDFromServer(id,place,idsIndex);
        return id;
    }

}
