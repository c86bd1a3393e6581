/*
 * Builds a signed request body of type "aid_sig_ch" with the same shape as the base signature
 * request, but with no cpu field and no stored "from" value. Device, channel, referrer and
 * advertising-ID fields are serialized into "data". The MD5 of that text between fixed prefix and
 * suffix strings goes into "sig".
 */
package unnamed;

import clock.lock.screen.clocklocker.AppApplication;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AidSigChannelRequest extends BaseRequest{

	public AidSigChannelRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Map<String, String> getParams() {
		
		Map<String,String> map = new HashMap<>();
		JSONObject data = new JSONObject();
		try {
			data.put("aid", DeviceInfo.getAndroidID());
			data.put("ch", PackageUtils.getChannel(AppApplication.getInstance().getApplicationContext()));
			data.put("sub_ch", SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).getString("key_sub_channel", ""));
			
			String referrer = SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).getString("key_referrer", "");
			// When nothing is stored, the referrer key is left out entirely rather than sent as an
			// empty string.
			if (!"".equals(referrer))
			{
				data.put("referrer", referrer);
			}
			
			try{
				AdvertisingIdUtil.AdvertisingIdInfo adInfo = AdvertisingIdUtil.getAdvertisingIdInfo(AppApplication.getInstance().getApplicationContext());
				boolean isLAT = adInfo.isLimitAdTrackingEnabled();
				// With limit ad tracking on, the ID is withheld and ad_tracking is false; a failed
				// lookup falls through to the same two values.
				data.put("gaid", isLAT ? "" : adInfo.getId());
				data.put("ad_tracking", isLAT ? false : true);
			}catch (Exception e){
				data.put("gaid", "");
				data.put("ad_tracking", false);
			}
			data.put("type", "aid_sig_ch");
			data.put("client", PackageUtils.getClientId(AppApplication.getInstance().getApplicationContext()));
			data.put("ver", PackageUtils.pkgVersion());
			data.put("model", DeviceInfo.getDeviceModel());
			data.put("osver", DeviceInfo.getOSVersion());
			map.put("data", data.toString());
			map.put("sig", Md5Util.MD5Encode("<SIG_SALT_PREFIX>" + data.toString() + "<SIG_SALT_SUFFIX>"));
		} catch (Exception exception) {
			
		}
		// An exception anywhere above leaves the map partly filled, and it is returned without any
		// error being reported.
		return map;
	}

}
