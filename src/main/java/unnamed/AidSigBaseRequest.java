/*
 * Builds the form body for a device signature request of type "aid_sig_base". Device, channel,
 * referrer and advertising-ID fields are gathered into a JSON object, and its text is stored under
 * "data". The MD5 of that same text, wrapped in fixed prefix and suffix strings, is stored under
 * "sig". The base class calls getParams when it encodes the body, so every value is read at send
 * time. The first run with no stored "from" value also writes one to global preferences.
 */
package unnamed;

import clock.lock.screen.clocklocker.AppApplication;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AidSigBaseRequest extends BaseRequest{

	public AidSigBaseRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Map<String, String> getParams() {
		
		Map<String,String> map = new HashMap<>();
		JSONObject data = new JSONObject();
		try {
			data.put("aid", DeviceInfo.getAndroidID());
			String ch = PackageUtils.getChannel(AppApplication.getInstance().getApplicationContext());
			data.put("ch", ch);
			data.put("sub_ch", SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).getString("key_sub_channel", ""));
			String from = SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).getString("key_from", "");
			// With no stored "from", the channel is used instead, or "empty" if the channel is
			// blank too. The value is saved so later requests keep sending the first one, even
			// after the channel changes.
			if (android.text.TextUtils.isEmpty(from)) {
                if (android.text.TextUtils.isEmpty(ch)) {
                    ch = "empty";
                }
				from = ch;
				SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).putString("key_from", from);
			}
			data.put("from", from);
			String referrer = SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).getString("key_referrer", "");
			if (!"".equals(referrer))
			{
				data.put("referrer", referrer);
			}
			
			try{
				// If the lookup throws, gaid is sent empty and ad_tracking false, the same values
				// sent when the user limits ad tracking.
				AdvertisingIdUtil.AdvertisingIdInfo adInfo = AdvertisingIdUtil.getAdvertisingIdInfo(AppApplication.getInstance().getApplicationContext());
				boolean isLAT = adInfo.isLimitAdTrackingEnabled();
				data.put("gaid", isLAT ? "" : adInfo.getId());
				data.put("ad_tracking", isLAT ? false : true);
			}catch (Exception e){
				data.put("gaid", "");
				data.put("ad_tracking", false);
			}
			data.put("type", "aid_sig_base");
			data.put("client", PackageUtils.getClientId(AppApplication.getInstance().getApplicationContext()));
			data.put("ver", PackageUtils.pkgVersion());
			data.put("model", DeviceInfo.getDeviceModel());
			data.put("cpu", DeviceInfo.getCpuName());
			data.put("osver", DeviceInfo.getOSVersion());
			map.put("data", data.toString());
			// The hash covers exactly the text placed in "data", since both toString calls read
			// the same unchanged object, so the receiver can hash the string it gets and compare.
			map.put("sig", Md5Util.MD5Encode("<SIG_SALT_PREFIX>" + data.toString() + "<SIG_SALT_SUFFIX>"));
		} catch (Exception exception) {
			
		}
		
		// Any exception above is swallowed, and the map is returned as far as it got: empty, or
		// holding "data" without "sig".
		return map;
	}

}
