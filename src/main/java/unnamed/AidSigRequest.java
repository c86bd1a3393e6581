/*
 * Builds the "aid_sig" request body: the device, channel, referrer and advertising-ID fields of
 * the other signature requests, plus a new_user flag. All of it is serialized into "data" and
 * signed with MD5 between fixed strings into "sig". putNewUserFlag runs just before serialization
 * so its value is both sent and covered by the signature.
 */
package unnamed;

import clock.lock.screen.clocklocker.AppApplication;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AidSigRequest extends BaseRequest{

	public AidSigRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}
	
	/**
	 * Writes 1 only if key_new_user is still true (its default when never written) and a first
	 * launch was recorded less than 24 hours ago; for example, a first launch 23 hours back gives
	 * 1 and 25 hours back gives 0.
	 */
	private void putNewUserFlag(JSONObject data) throws JSONException
	{
		long firstLaunchTime = PackageUtils.getFirstLaunchTime(AppApplication.getInstance().getApplicationContext());
		boolean isNew = SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).getBoolean("key_new_user",true);
		// A first launch time of 0 counts as not recorded and yields 0. The limit 24*60*60*1000 is
		// 86,400,000 ms, which fits in an int.
		if (isNew && firstLaunchTime != 0 && System.currentTimeMillis() - firstLaunchTime < (24 * 60 * 60 *1000))
		{
			data.put("new_user", 1);
		}else {
			data.put("new_user", 0);
		}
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
			if (!"".equals(referrer))
			{
				data.put("referrer", referrer);
			}
			
			try{
				AdvertisingIdUtil.AdvertisingIdInfo adInfo = AdvertisingIdUtil.getAdvertisingIdInfo(AppApplication.getInstance().getApplicationContext());
				boolean isLAT = adInfo.isLimitAdTrackingEnabled();
				data.put("gaid", isLAT ? "" : adInfo.getId());
				data.put("ad_tracking", isLAT ? false : true);
			}catch (Exception e){
				data.put("gaid", "");
				data.put("ad_tracking", false);
			}
			data.put("type", "aid_sig");
			data.put("client", PackageUtils.getClientId(AppApplication.getInstance().getApplicationContext()));
			data.put("ver", PackageUtils.pkgVersion());
			data.put("model", DeviceInfo.getDeviceModel());
			data.put("cpu", DeviceInfo.getCpuName());
			data.put("osver", DeviceInfo.getOSVersion());
			// This must stay before the toString calls below; added later, the flag would be
			// neither sent nor signed.
			putNewUserFlag(data);
			map.put("data", data.toString());
			map.put("sig", Md5Util.MD5Encode("<SIG_SALT_PREFIX>" + data.toString() + "<SIG_SALT_SUFFIX>"));
		} catch (Exception exception) {
			
		}
		
		// Exceptions, including a JSONException from putNewUserFlag, are swallowed, and the
		// partial map is returned.
		return map;
	}

}
