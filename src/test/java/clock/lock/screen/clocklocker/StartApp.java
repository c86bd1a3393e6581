package clock.lock.screen.clocklocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start, as Android's launcher does it (not part of the test run):
 * {@code mvn -B test -Dtest=StartApp}. Robolectric creates the Application, the launcher activity
 * of the manifest is started, the main looper runs forward and every screen the app opens is
 * started in turn; the class of the activity on screen is printed and its window saved as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's default alarm sound (the main screen's first run gives it to its alarms).
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT,
                "content://media/internal/audio/media/7");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity onScreen = startActivity(launch);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && app.getPackageName().equals(next.getComponent().getPackageName())) {
                onScreen = startActivity(next);
            }
        }
        System.out.println("On screen: " + onScreen.getClass().getName());
        View window = onScreen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved: " + png.getAbsolutePath());
    }

    private static Activity startActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
