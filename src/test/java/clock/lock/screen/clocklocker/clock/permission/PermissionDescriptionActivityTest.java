/*
 * Tests PermissionDescriptionActivity, which lists four permissions with an on or off marker each,
 * and the GetPermissionBackActivity trampoline for the overlay setting. The shadow application
 * holds the granted permissions. allow grants one there and then answers the activity's pending
 * request the way the system does. row finds a list row by its title text, and states reads the
 * markers of all four rows in a fixed order. No activity is really started: each started intent is
 * taken back from the shadow and checked.
 */
package clock.lock.screen.clocklocker.clock.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import clock.lock.screen.clocklocker.utils.permission.GetPermissionBackActivity;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PermissionDescriptionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listShowsEachStateAndARequestChangesIt() {
        // Storage is granted before the screen starts, so its row begins on and the others off.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<PermissionDescriptionActivity> controller = Robolectric.buildActivity(
                PermissionDescriptionActivity.class, new Intent(app, PermissionDescriptionActivity.class)).setup();
        PermissionDescriptionActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.permission_list);
        // The list holds four rows, and the set-all button is shown while three of them are off.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_set_all).getVisibility());
        assertEquals("off off on off", states(list));

        View camera = row(list, R.string.permission_camera_title);
        // The row's tag holds its adapter position, set by row(), so the click goes to that
        // position.
        list.performItemClick(camera, (Integer) camera.getTag(), 0);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // While the request is pending, a shadow layer covers the screen. 500 ms of idling lets
        // delayed work from the click run.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_permission_shadow).getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // The screen is paused and resumed around the grant, as when the system dialog covers it.
        // On resume the shadow is hidden and the camera row turns on.
        controller.pause();
        allow(activity, Manifest.permission.CAMERA);
        controller.resume();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_permission_shadow).getVisibility());
        assertEquals("off on on off", states(list));
    }

    @Test
    public void setAllAsksEachMissingPermissionThenOverlay() throws Exception {
        PermissionDescriptionActivity activity = Robolectric.buildActivity(
                PermissionDescriptionActivity.class, new Intent(app, PermissionDescriptionActivity.class)).setup().get();
        // With nothing granted, set-all asks for one permission at a time: storage, camera, then
        // phone. It moves on only after the previous request is answered, so each pass of the loop
        // checks the latest request before answering it.
        activity.findViewById(R.id.btn_set_all).performClick();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE};
        for (String permission : asked) {
            assertArrayEquals(new String[]{permission}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            allow(activity, permission);
        }
        // After the runtime permissions, the overlay step starts the trampoline for a result, with
        // open set to 1.
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GetPermissionBackActivity.class.getName(), overlay.getComponent().getClassName());
        assertEquals(1, overlay.getIntExtra("open", 0));
        // Once overlays are allowed the polling thread brings the user back from the settings screen.
        ShadowSettings.setCanDrawOverlays(true);
        Intent back = null;
        // Waits up to 250 × 20 ms = 5 s of real time. getNextStartedActivity removes each intent
        // it returns, so intents without FLAG_ACTIVITY_NO_HISTORY are dropped for good. If none
        // arrives, back stays null and the next line fails.
        for (int i = 0; i < 250 && back == null; i++) {
            Thread.sleep(20);
            Intent next = shadowOf(activity).getNextStartedActivity();
            back = next != null && (next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0 ? next : null;
        }
        assertEquals(GetPermissionBackActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void overlayTrampolineOpensSettingsAndAnswers1024() {
        // open = 1 makes the trampoline send the user to the overlay settings page for this
        // package.
        Intent intent = new Intent(app, GetPermissionBackActivity.class)
                .putExtra("open", 1).putExtra("from", "permission_desc_page_tag");
        GetPermissionBackActivity activity = Robolectric.buildActivity(GetPermissionBackActivity.class, intent).setup().get();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Even a cancelled answer from settings finishes the trampoline with result code 1024.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(1024, shadowOf(activity).getResultCode());
    }

    /**
     * Builds a fresh view for each position through the adapter instead of reading laid-out
     * children, so rows that are off screen are found too. The position is stored as the tag for
     * performItemClick, and null is returned when no title matches.
     */
    private static View row(ListView list, int titleId) {
        String title = list.getContext().getString(titleId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.permission_title)).getText().toString())) {
                row.setTag(i);
                return row;
            }
        }
        return null;
    }

    /** Answers a permission request as the system does once the user allows it. */
    private void allow(PermissionDescriptionActivity activity, String permission) {
        // Granting first means the permission is already held when the answer arrives. The
        // "@android:requestPermissions:" who string routes the result to
        // onRequestPermissionsResult, and 1024 is the request code it arrives under.
        shadowOf(app).grantPermissions(permission);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1024, Activity.RESULT_OK, answer);
    }

    /** Each row's marker, in the order phone, camera, storage, overlay. */
    private static String states(ListView list) {
        StringBuilder states = new StringBuilder();
        for (int title : new int[]{R.string.permission_phone_title, R.string.permission_camera_title,
                R.string.permission_write_storage_title, R.string.permission_over_lay_title}) {
            View row = row(list, title);
            boolean on = row.findViewById(R.id.permission_on).getVisibility() == View.VISIBLE;
            // Each row must show exactly one of its two markers.
            assertEquals(on, row.findViewById(R.id.permission_off).getVisibility() != View.VISIBLE);
            states.append(states.length() > 0 ? " " : "").append(on ? "on" : "off");
        }
        return states.toString();
    }
}
