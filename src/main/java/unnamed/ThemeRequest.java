/*
 * Builds the POST form for theme API calls. The form has a "data" field holding a JSON object with
 * the action, paging fields when a category is given, and client and device details. It also has a
 * "sig" field that is the MD5 of a fixed prefix followed by that same JSON text. Volley reads the
 * form through getParams when it sends the request.
 */
package unnamed;

import clock.lock.screen.clocklocker.AppApplication;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主题请求
 */
public class ThemeRequest extends StringRequest {
    private String action;
    private TitledPxBean category;
    /**
     * Defaults to 1 but is sent only when a category is set, so the constructor without a category
     * never uses it.
     */
    private int page = 1;
    public ThemeRequest(int method, String action, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url,listener, errorListener);
        this.action = action;
    }

    public ThemeRequest(int method, String action, TitledPxBean category, int page, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url,listener, errorListener);
        this.action = action;
        this.category = category;
        this.page = page;
    }

    /**
     * If any lookup or put throws, the exception is dropped and the map is returned as filled so
     * far. It is empty when the failure comes before the data put, and it lacks sig when only the
     * hashing fails.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        JSONObject data = new JSONObject();
        try {
            data.put("action", action);
            data.put("language", "en");
            // Paged requests send 18 as ps and the page number as pg; page 2 sends pg 2.
            if (category != null) {
                data.put("ps", 18);
                data.put("pg", page);
                data.put("obj_id", category.getPx_id());
                data.put("type", "0");
            }

            data.put("cid", PackageUtils.getClientId(AppApplication.getInstance().getApplicationContext()));
            data.put("aid", DeviceInfo.getAndroidID());
            data.put("ver", PackageUtils.pkgVersion());
            data.put("timezone", TimeUtils.getCurrentTimeZone());
            data.put("pkg_name", PackageUtils.getPackageName());
            data.put("os_ver", DeviceInfo.getOSVersion());
            data.put("model_code", DeviceInfo.getDeviceModel());
            data.put("ch", PackageUtils.getChannel(AppApplication.getInstance().getApplicationContext()));

            data.put("sub_ch", SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).getString("key_sub_channel", ""));
            params.put("data", data.toString());
            // data.toString() runs again on the unchanged object, so the signed text matches the
            // text sent in "data".
            params.put("sig", Md5Util.MD5Encode("YOUR_SIGN_SALT" + data.toString()));
        } catch (Exception e) {
        }
        return params;
    }
}
