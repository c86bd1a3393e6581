/*
 * Builds the body of a "get_config" request: package, device, version, time zone and channel
 * fields are serialized as JSON into "data". The "sig" value is the MD5 of that text followed by a
 * fixed suffix, with no prefix, unlike the signature requests.
 */
package unnamed;

import clock.lock.screen.clocklocker.AppApplication;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfigRequest extends BaseRequest{

	public ConfigRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Map<String, String> getParams() {
		
		Map<String,String> map = new HashMap<>();
		JSONObject data = new JSONObject();
		try {
			data.put("action", "get_config");
			data.put("pkg_name", PackageUtils.getPackageName());
			data.put("aid", DeviceInfo.getAndroidID());
			data.put("ver", PackageUtils.pkgVersion());
			data.put("os_ver", DeviceInfo.getOSVersion());
			data.put("cid", PackageUtils.getClientId(AppApplication.getInstance().getApplicationContext()));
			data.put("model_code", DeviceInfo.getDeviceModel());
			data.put("timezone", TimeUtils.getCurrentTimeZone());
			data.put("ch", PackageUtils.getChannel(AppApplication.getInstance().getApplicationContext()));
			data.put("sub_ch", SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).getString("key_sub_channel", ""));
			map.put("data", data.toString());
			// The hash is taken over the same serialized string that is sent, so the receiver can
			// recompute it; an exception before this line returns the map without "sig".
			map.put("sig", Md5Util.MD5Encode(data.toString() + "<CONFIG_SIG_SALT>"));
		} catch (Exception exception) {
			
		}
		return map;
	}

}
