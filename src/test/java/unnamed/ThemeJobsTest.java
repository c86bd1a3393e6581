/*
 * Drives the theme features end to end in Robolectric with native graphics. The main screen's
 * theme list and store fragments are exercised, along with ThemeShowActivity's preview, download,
 * apply and delete, the lock screen's clock and video background, and direct calls into
 * FileDownloader, ProgressBarButton and BitmapScaler. setUp clears static theme state, tears down
 * Glide, resets the preferences, starts ThemeStoreServer and builds a MainActivity; tearDown
 * destroys it and stops the server. Results from other threads only appear after the main looper
 * runs, so every on-screen check goes through await, with helpers reading cards from RecyclerView
 * children and rendering views to bitmaps to sample colours.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import clock.lock.screen.clocklocker.FreshInstall;
import clock.lock.screen.clocklocker.main.MainActivity;
import clock.lock.screen.clocklocker.screenclock.activity.ScreenLockActivity;
import clock.lock.screen.clocklocker.screenclock.view.ClockBackgroundView;
import clock.lock.screen.clocklocker.screenclock.view.ClockView;
import clock.lock.screen.clocklocker.service.LocalService;
import clock.lock.screen.clocklocker.theme.activity.ThemeShowActivity;
import clock.lock.screen.clocklocker.theme.view.ProgressBarButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.ThemeStoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The theme jobs as the app joins them: the main screen's "mine" and store tabs, the theme page's
 * preview, download, apply (and the lock-screen clock drawing the new theme), the version gate and
 * delete, with the local theme store (stubs/localserver) serving target/theme-store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeJobsTest {
    private static final String PKG = "cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free";
    /**
     * A new server object is made for each test, because JUnit creates one test instance per test
     * method.
     */
    private final ThemeStoreServer server = new ThemeStoreServer(new File("target/theme-store"));
    /**
     * Kept as a controller so tests can destroy and rebuild the main screen; tearDown destroys
     * whichever controller is current.
     */
    private ActivityController<MainActivity> activity;
    private MainActivity main;

    /**
     * Robolectric keeps the app's static fields from one test to the next: besides the
     * preferences (FreshInstall), the theme map and the image loaders start again here.
     */
    @Before
    public void setUp() throws Exception {
        // Must run before the activity is built, so the main screen loads its themes from scratch
        // rather than from the previous test's objects.
        forgetThemes();
        // Drops the image loader singleton, so the previous test's caches cannot satisfy this
        // test's loads.
        Glide.tearDown();
        FreshInstall.start();
        // A phone has a default alarm sound (the main screen seeds its first alarms with it).
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ALARM_ALERT, "content://media/internal/audio/media/1");
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        main = activity.get();
    }

    @After
    public void tearDown() {
        activity.destroy();
        server.stop();
    }

    private static void forgetThemes() throws Exception {
        // Each pair holds an owner and a field name. A Class owner marks a static field, and the
        // ThemeManager instance marks a field of that singleton. Setting them to null lets their
        // next use rebuild them.
        Object[][] singletons = {{DrawableLoader.class, "instance"}, {ThemeLoader.class, "cachedThemeName"},
                {ThemeManager.getInstance(), "themeMap"}, {ThemeManager.getInstance(), "themeBean"}};
        for (Object[] singleton : singletons) {
            // For an instance the field is looked up on its runtime class, and getDeclaredField
            // sees only fields declared on that exact class, not its superclasses.
            Class<?> type = singleton[0] instanceof Class ? (Class<?>) singleton[0] : singleton[0].getClass();
            Field field = type.getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            // A static field is set with a null target.
            field.set(singleton[0] instanceof Class ? null : singleton[0], null);
        }
    }

    @Test
    public void myThemesListTheBundledThemesWithTheAppliedOneMarked() throws Exception {
        RecyclerView list = fragment(ThemeListFragment.class).getView().findViewById(R.id.recycler);
        // Two cards means the two bundled themes, Classic and City, are listed.
        await(() -> cards(list).size() == 2);
        assertEquals(ThemeManager.CLASSIC_THEME_PKG, ThemeManager.getInstance().getTheme());
        // The applied theme's card carries the ✔ mark and every other card carries ○.
        assertEquals("✔", cards(list).get("Classic"));
        assertEquals("○", cards(list).get("City"));
    }

    @Test
    public void storeShowsTheServersCategoriesAndTheFirstPage() throws Exception {
        ViewPager pager = main.findViewById(R.id.vp_ontainer);
        // The count reaches 3 once the server's categories have been added; page 0 is not checked
        // here.
        await(() -> pager.getAdapter().getCount() == 3);
        assertEquals("Featured", pager.getAdapter().getPageTitle(1));
        assertEquals("Night", pager.getAdapter().getPageTitle(2));
        RecyclerView grid = fragment(ThemeStoreFragment.class).getView().findViewById(R.id.recycler);
        // Comparing the key set's string checks both the names and their order on screen, since
        // cards keeps insertion order.
        await(() -> cards(grid).keySet().toString().equals("[Aurora, Future, Neon]"));
    }

    @Test
    public void aStoreFirstReachedWithoutTheServerGetsItsCategoriesOnRetry() throws Exception {
        ViewPager pager = main.findViewById(R.id.vp_ontainer);
        await(() -> pager.getAdapter().getCount() == 3);
        // Replaces the first main screen with one built while the server is down.
        activity.destroy();
        server.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        main = activity.get();
        View store = fragment(ThemeStoreFragment.class).getView();
        // The no-network layout becomes visible once the store's request has failed.
        await(() -> store.findViewById(R.id.layout_no_network).getVisibility() == View.VISIBLE);
        // The store's 30 s wait for a category runs out before the server is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        server.start();
        // The retry control on the no-network layout must fetch the categories again now that the
        // server is back.
        store.findViewById(R.id.tv_try).performClick();
        ViewPager retried = main.findViewById(R.id.vp_ontainer);
        await(() -> retried.getAdapter().getCount() == 3 && "Night".contentEquals(retried.getAdapter().getPageTitle(2)));
    }

    @Test
    public void aStoreWhoseServerAnswersBeforeItsTabIsLaidOutStillShowsTheFirstPage() throws Exception {
        activity.destroy();
        // Only create runs, so the store tab has no layout yet when the server answers.
        activity = Robolectric.buildActivity(MainActivity.class).create();
        ViewPager pager = activity.get().findViewById(R.id.vp_ontainer);
        // The categories and the first page arrive before the pager lays out the store's tab.
        await(() -> pager.getAdapter().getCount() == 3);
        // The sleep and the idle let any pending responses be delivered while the activity is
        // still only created.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the rest of the lifecycle that setup would have run, so the grid is laid out only
        // after the data is already there.
        main = activity.start().postCreate(null).resume().visible().get();
        RecyclerView grid = fragment(ThemeStoreFragment.class).getView().findViewById(R.id.recycler);
        await(() -> cards(grid).keySet().toString().equals("[Aurora, Future, Neon]"));
    }

    @Test
    public void aSecondFooterCallTakesTheFooterRowOffTheGrid() throws Exception {
        RecyclerView grid = fragment(ThemeStoreFragment.class).getView().findViewById(R.id.recycler);
        // Three cards plus the footer row make four children.
        await(() -> cards(grid).size() == 3 && grid.getChildCount() == 4);
        ((StoreThemeAdapter) grid.getAdapter()).addFooterView(new View(main));
        await(() -> grid.getChildCount() == 3);
    }

    @Test
    public void previewShowsTheStoreImageAndOffersTheDownload() throws Exception {
        ThemeShowActivity show = openFromStore("Neon");
        ImageView preview = show.findViewById(R.id.iv_preview);
        // The preview loads asynchronously, so the drawable is polled until it becomes a
        // BitmapDrawable.
        await(() -> preview.getDrawable() instanceof BitmapDrawable);
        Bitmap image = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The centre pixel of the served preview image is 0xFF00E5FF.
        assertEquals(0xFF00E5FF, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        // Before any download, the bottom button is in its download state.
        assertTrue(((ProgressBarButton) show.findViewById(R.id.tv_bottom)).isDownloadState());
    }

    @Test
    public void downloadRegistersTheThemeAndListsItInMine() throws Exception {
        download(openFromStore("Neon"));
        // The download is saved in the plugin directory as neon.lion.
        File file = new File(PluginPathUtil.getPluginPath(main), "neon.lion");
        assertTrue(file.exists());
        // The package name read from the file is the app package plus .neon, which is also the
        // file's key in the theme map.
        assertEquals(PKG + ".neon", ThemeLoader.getPackageName(file.getPath()));
        assertEquals("Neon", ThemeManager.getInstance().getThemeMap().get(PKG + ".neon").getMainBean().name);
        RecyclerView list = fragment(ThemeListFragment.class).getView().findViewById(R.id.recycler);
        await(() -> cards(list).containsKey("Neon"));
    }

    @Test
    public void aDownloadStoppedFromItsDialogLeavesNoTheme() throws Exception {
        ThemeShowActivity show = openFromStore("Neon");
        ProgressBarButton button = show.findViewById(R.id.tv_bottom);
        // The first click starts the download. The second click, made while the download is
        // running, opens the dialog whose OK button stops it.
        button.performClick();
        await(button::isDownloadingState);
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(button.isDownloadState());
        // Waits past the point where the download would have finished and then runs any late
        // callbacks, to show that none of them moves the button on or writes the file.
        Thread.sleep(4000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isDownloadState());
        assertFalse(new File(PluginPathUtil.getPluginPath(main), "neon.lion").exists());
    }

    @Test
    public void aRestartedDownloadShowsOnlyItsOwnProgress() throws Exception {
        // Drives a bare button through progress 60 and 70, then a reset to DOWNLOAD, then 0 and
        // 20. After one second of animation time only the new run's 20 may show, in both the text
        // and the progress value.
        ProgressBarButton button = new ProgressBarButton(main, null);
        button.doProgressAnimation(60);
        button.doProgressAnimation(70);
        button.setState(ProgressBarButton.ButtonState.DOWNLOAD);
        button.doProgressAnimation(0);
        button.doProgressAnimation(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("20%", button.getText().toString());
        assertEquals(20, button.getProgress());
    }

    @Test
    public void downloadsWithoutANameAreSavedUnderTheirOwnUrlsName() throws Exception {
        String dir = PluginPathUtil.getPluginPath(main);
        List<String> saved = new ArrayList<>();
        // Each URL is the theme server's address with api.php replaced by download/ and the file
        // name. No file name is set on the downloader.
        for (String name : new String[]{"neon.apk", "future.apk"}) {
            FileDownloader.getInstance().url(System.getProperty("theme.server.url").replace("api.php", "download/" + name))
                    .path(dir).listener(new DownloadListener() {
                        public void onDownloadErro() {}
                        public void onDownloadFinsh(String path) { saved.add(path); }
                        public void onDownloadStart() {}
                        public void onDownloading(int progress) {}
                    }).start();
            // Waits for each download to finish before starting the next, which keeps the saved
            // paths in request order.
            int count = saved.size();
            await(() -> saved.size() > count);
        }
        // With no name given, each file is saved under the last segment of its URL.
        assertEquals(Arrays.asList(dir + File.separator + "neon.apk", dir + File.separator + "future.apk"), saved);
    }

    @Test
    public void aMissingClassicThemeIsStillSelectedWithoutLooping() throws Exception {
        // Deletes the bundled Classic file from the app's files directory, then forgets the loaded
        // themes so that setTheme has to look for the file.
        assertTrue(new File(main.getFilesDir(), ThemeManager.CLASSIC_THEME_PKG + ".lion").delete());
        forgetThemes();
        // setTheme must return, and still record Classic, even though its file is gone.
        ThemeManager.getInstance().setTheme(ThemeManager.CLASSIC_THEME_PKG);
        assertEquals(ThemeManager.CLASSIC_THEME_PKG, ThemeManager.getInstance().getTheme());
    }

    @Test
    public void aBackgroundThePoolHasNoRoomForIsLeftAsItIs() throws Exception {
        // Sets a scale of 2 on the current theme's background before scaling; the pool below fails
        // every request.
        ThemeManager.getInstance().getBackgroundBean().scale = 2;
        // The bitmap is 1×2, with a top pixel of 0xFF102027 and a bottom pixel of 0xFF00E5FF; the
        // bottom pixel is read back after the call.
        Bitmap background = Bitmap.createBitmap(new int[]{0xFF102027, 0xFF00E5FF}, 1, 2, Bitmap.Config.ARGB_8888);
        // Any get from this pool throws OutOfMemoryError, which makes it a pool with no room.
        LruBitmapPool full = new LruBitmapPool(0) {
            @Override
            public Bitmap get(int width, int height, Bitmap.Config config) {
                throw new OutOfMemoryError();
            }
        };
        // When no bitmap can be had, scaleAndCenterWith returns the very input bitmap, and its
        // pixels stay unchanged.
        assertSame(background, BitmapScaler.scaleAndCenterWith(full, background, 1080, 1920, 1000));
        assertEquals(0xFF00E5FF, background.getPixel(0, 1));
    }

    @Test
    public void applySwitchesTheThemeAndTheLockClockDrawsIt() throws Exception {
        ThemeShowActivity show = download(openFromStore("Neon"));
        // After the download the button is in its apply state, so this click applies Neon.
        show.findViewById(R.id.tv_bottom).performClick();
        assertEquals(PKG + ".neon", ThemeManager.getInstance().getTheme());
        // The applied theme is also persisted in the theme preferences under the key theme.
        assertEquals(PKG + ".neon", SharedPrefsProvider.getThemeSP(main).getString("theme", null));
        await(() -> show.getSupportFragmentManager().findFragmentById(R.id.theme_show_container) instanceof ThemeSettingResultFragment);

        ScreenLockActivity lock = Robolectric.buildActivity(ScreenLockActivity.class).setup().get();
        ClockView clock = lock.findViewById(R.id.clockview);
        View background = lock.findViewById(R.id.rootView);
        // Passes once the background is a bitmap and the pixel 85 to the right of the clock's
        // centre has Neon's colour, 0xFF00E5FF.
        await(() -> background.getBackground() instanceof BitmapDrawable
                && color(clock, clock.getWidth() / 2 + 85, clock.getHeight() / 2) == 0xFF00E5FF);
        Bitmap wallpaper = ((BitmapDrawable) background.getBackground()).getBitmap();
        // The wallpaper's centre pixel is 0xFF102027.
        assertEquals(0xFF102027, wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
    }

    @Test
    public void aVideoThemeLoopsItsClipBehindTheLockOnceTheScreenIsOnAndItsSoundIconSwitchesTheSound() throws Exception {
        // Downloads Aurora, then the click applies it.
        download(openFromStore("Aurora")).findViewById(R.id.tv_bottom).performClick();
        // Robolectric's MediaPlayer decodes nothing: it is told the clip's length, as the phone's
        // decoder would read it from the theme's asset (known by its offset in the package).
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip at " + offset);
        AssetFileDescriptor clip = ThemeManager.getInstance().getThemeBean().getBackgroundVideo();
        // Registers a 2000 ms clip for the exact descriptor, offset and length the theme hands
        // out, so the player created later finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getFileDescriptor(), clip.getStartOffset(), clip.getLength()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the code creates, so the latest one can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // The service is created so that it can react to the screen-off broadcast by starting the
        // lock screen.
        ServiceController<LocalService> service = Robolectric.buildService(LocalService.class).create();
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The lock screen is built from the intent the service started, so it gets the same extras
        // it would get on a phone.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ScreenLockActivity> controller = Robolectric.buildActivity(ScreenLockActivity.class, open).setup();
        ScreenLockActivity lock = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = players.get(players.size() - 1);
        // Prepared while the screen is off, the clip waits for the screen to come on.
        assertFalse(player.isPlaying());
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying() && player.isLooping());
        // The clip starts muted, with a left volume of 0.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);

        TextView sound = lock.findViewById(R.id.lock_sound);
        assertEquals(View.VISIBLE, sound.getVisibility());
        sound.performClick();
        // The tap switches the icon to font_icon35 and raises the volume to 1.
        assertEquals(main.getString(R.string.font_icon35), sound.getText().toString());
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        // prepared again, the background lets its former player go
        ((ClockBackgroundView) lock.findViewById(R.id.rootView)).prepare(ThemeManager.getInstance().getTheme());
        // The earlier player has been released and has reached END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        player = players.get(players.size() - 1);
        controller.pause().stop().destroy();
        // Destroying the lock screen releases the newer player as well.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        service.destroy();
    }

    @Test
    public void aThemeForANewerAppIsRefusedWithTheUpdateDialog() throws Exception {
        ThemeShowActivity show = download(openFromStore("Future"));
        show.findViewById(R.id.tv_bottom).performClick();
        // Future needs a newer app, so the click leaves Classic applied.
        assertEquals(ThemeManager.CLASSIC_THEME_PKG, ThemeManager.getInstance().getTheme());
        // The latest dialog is the reminder, and its content text is the theme_version_adapt
        // string.
        GeneralReminderDialog dialog = (GeneralReminderDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.theme_version_adapt), ((TextView) dialog.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void deleteRemovesADownloadedTheme() throws Exception {
        // Finishing the theme page puts the main screen on top again.
        download(openFromStore("Neon")).finish();
        RecyclerView list = fragment(ThemeListFragment.class).getView().findViewById(R.id.recycler);
        await(() -> cards(list).containsKey("Neon"));
        card(list, "Neon").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ThemeShowActivity show = Robolectric.buildActivity(ThemeShowActivity.class, open).setup().get();
        show.findViewById(R.id.tv_theme_delete).performClick();

        // Deleting finishes the page and removes both the file and the theme map entry before the
        // page is gone.
        assertTrue(show.isFinishing());
        assertFalse(new File(PluginPathUtil.getPluginPath(main), "neon.lion").exists());
        assertFalse(ThemeManager.getInstance().getThemeMap().containsKey(PKG + ".neon"));
        // Robolectric does not deliver the activity result on its own, so the page's result code
        // and intent are handed to the main screen here.
        shadowOf(main).receiveResult(open, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        // Once the result is handled, the list drops Neon and is back to its two bundled themes.
        await(() -> !cards(list).containsKey("Neon") && cards(list).size() == 2);
    }

    /**
     * Waits for the store's first page, taps the named theme and opens the page it starts.
     */
    private ThemeShowActivity openFromStore(String name) throws Exception {
        RecyclerView grid = fragment(ThemeStoreFragment.class).getView().findViewById(R.id.recycler);
        await(() -> cards(grid).containsKey(name));
        card(grid, name).performClick();
        // The click starts ThemeShowActivity through an intent that the shadow records; building
        // the page from it gives the page that intent's extras.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull(open);
        return Robolectric.buildActivity(ThemeShowActivity.class, open).setup().get();
    }

    private static ThemeShowActivity download(ThemeShowActivity show) throws Exception {
        ProgressBarButton button = show.findViewById(R.id.tv_bottom);
        button.performClick();
        // When the download finishes, the button moves to its apply state.
        await(button::isApplyState);
        return show;
    }

    /**
     * The colour the view draws at (x, y).
     */
    private static int color(View view, int x, int y) {
        // The view is drawn into a bitmap of its own size, so (x, y) must lie inside the view's
        // bounds.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Only fragments held by the main activity's support fragment manager are searched.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Theme name → state mark of each card on screen.
     */
    private static Map<String, String> cards(RecyclerView list) {
        Map<String, String> cards = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a name view, such as a footer row, are skipped, and a card without
            // a mark view maps to an empty string.
            TextView name = list.getChildAt(i).findViewById(R.id.tv_theme_name);
            TextView mark = list.getChildAt(i).findViewById(R.id.font_item);
            if (name != null) {
                cards.put(name.getText().toString(), mark == null ? "" : mark.getText().toString());
            }
        }
        return cards;
    }

    private static View card(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_theme_name);
            // contentEquals compares the name with the CharSequence exactly as it is displayed.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + name);
    }

    /**
     * Runs the main looper (and its clock) until the condition holds: downloads, requests and
     * image loads finish on their own threads and report back through it.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Allows up to 30 seconds of wall-clock time. Each round advances the looper's clock by 20
        // ms and sleeps 20 ms, so other threads can post their results.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
