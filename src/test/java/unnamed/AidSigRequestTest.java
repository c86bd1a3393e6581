/*
 * Checks the form that AidSigRequest builds from the global preferences: its data parameter is a
 * JSON object, and its sig parameter is the MD5 of that data wrapped in a fixed prefix and suffix.
 * Every test starts from FreshInstall.start(). signedData both verifies the signature and returns
 * the parsed data, so each assertion works on a payload whose signature has already been checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import clock.lock.screen.clocklocker.FreshInstall;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AidSigRequestTest {

    private SharedPrefs global;

    @Before
    public void freshInstall() throws Exception {
        global = SharedPrefsProvider.getGlobalSP(FreshInstall.start());
    }

    @Test
    public void dailyPostIsSignedAndMarksNewUsersForTheirFirstDay() throws Exception {
        global.putString("key_channel", "partner");
        global.putString("key_sub_channel", "spring_sale");
        global.putString("key_referrer", "channel=partner");
        // A first launch one minute ago gives new_user 1; the 25-hour value below gives 0.
        global.putLong("first_launch_time", System.currentTimeMillis() - 60 * 1000);

        JSONObject data = signedData();
        assertEquals("aid_sig", data.getString("type"));
        assertEquals("partner", data.getString("ch"));
        assertEquals("spring_sale", data.getString("sub_ch"));
        assertEquals("channel=partner", data.getString("referrer"));
        assertEquals(52, data.getInt("client"));
        assertEquals(35, data.getInt("ver"));
        assertEquals(1, data.getInt("new_user"));

        global.putLong("first_launch_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        assertEquals(0, signedData().getInt("new_user"));
        global.putLong("first_launch_time", System.currentTimeMillis() - 60 * 1000);
        // With the launch time recent again, setting key_new_user to false is enough on its own to
        // turn new_user to 0.
        global.putBoolean("key_new_user", false);
        assertEquals(0, signedData().getInt("new_user"));
    }

    private static JSONObject signedData() throws Exception {
        Map<String, String> form = new AidSigRequest(1, "http://analysis.statvendor.example/api.php", null, null).getParams();
        String data = form.get("data");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("<SIG_SALT_PREFIX>" + data + "<SIG_SALT_SUFFIX>").getBytes("UTF-8"));
        // %032x left-pads the unsigned digest to 32 hex digits, so leading zeros are kept, and the
        // request's sig is lowercased first, so case does not matter.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), form.get("sig").toLowerCase());
        return new JSONObject(data);
    }
}
