/*
 * Hosts a swipeable theme screen, a side drawer that opens the timer, stopwatch, alarm list and
 * clock settings screens, and a guided runtime-permission flow. On the first launch it also seeds
 * two default alarms from the device's alarm ringtones. Theme categories load in the background
 * through ThemeRepository and come back through MessageHandler, which calls updateThemeTabs to
 * grow the tabs and pages. The permission flow is a chain: requestPermission asks for one
 * permission per call and, once the guide dialog is accepted, is called again from onResume until
 * every step has run. setupTabs needs the views found in initView and the handler built in
 * initParams, so both must run before it.
 */
package clock.lock.screen.clocklocker.main;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.alarm.activity.AlarmListActivity;
import clock.lock.screen.clocklocker.alarm.model.alarm_dao.AlarmModel;
import clock.lock.screen.clocklocker.base.BaseFragmentActivity;
import clock.lock.screen.clocklocker.clock.permission.PermissionDescriptionActivity;
import clock.lock.screen.clocklocker.clock.stopwatch.activity.StopwatchActivity;
import clock.lock.screen.clocklocker.clock.timer.TimerActivity;
import clock.lock.screen.clocklocker.utils.permission.GetPermissionBackActivity;
import clock.lock.screen.clocklocker.view.ClockTabIndicator;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.AlarmModelDao;
import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import unnamed.AlarmScheduler;
import unnamed.BaseEnglishFragment;
import unnamed.FragmentTabAdapter;
import unnamed.ThemeListFragment;
import unnamed.ThemeStoreFragment;
import unnamed.TitledPxBean;
import unnamed.UsedDayEvent;
import unnamed.ThemeRepository;
import unnamed.ThemeLoader;
import unnamed.FlurryStats;
import unnamed.PackageUtils;
import unnamed.TaskExecutor;
import unnamed.PermissionUtils;
import unnamed.SharedPrefsProvider;
import unnamed.TimeUtils;
import unnamed.ToastUtils;
import unnamed.IndicatorDrawable;
import unnamed.PermissionGuideDialog;

public class MainActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    private FrameLayout settingsLayout;
    /**
     * Adapter pages in tab order: index 0 is the local theme list, index 1 the online store, and
     * any further categories are appended from index 2.
     */
    private List<BaseEnglishFragment> fragments;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private ClockTabIndicator tabIndicator;

    /**
     * The page at index 1. It receives the first category through initFirstPage instead of a new
     * page being created for it.
     */
    private ThemeStoreFragment onlineThemesFragment;
    private ThemeListFragment myThemesFragment;

    /**
     * Tab titles kept index-for-index with fragments. updateThemeTabs rebuilds this same list
     * instance, which is the one handed to FragmentTabAdapter.
     */
    private List<String> themeTitles;
    private View permissionShadowView, fingerLayout;
    private TextView shadowDescText;
    private PermissionGuideDialog permissionDialog;

    /**
     * Page selected after setup. It defaults to 1, the online store, unless the launching intent
     * carries an "open_page" extra.
     */
    private int openPage = 1;

    /**
     * Set when the user accepts the guide dialog. While it is true, each onResume calls
     * requestPermission, so returning from a system prompt moves the chain on to its next step.
     */
    private boolean returnedFromSettings = false;
    private DrawerLayout drawerLayout;
    private View permissionWarningLayout;
    /**
     * Permissions checked as a group by checkMorePermissions. The code treats a non-empty result
     * as at least one of them still missing.
     */
    public  static  String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * These four flags make requestPermission ask for each item at most once per activity
     * instance, so a denial does not bring back the same prompt on every resume.
     */
    private boolean storageRequested = false;
    private boolean cameraRequested = false;
    private boolean phoneRequested  = false;
    private boolean overlayRequested = false;
    private Thread permissionThread;
    private long lastBackTime = 0;
    /**
     * Window in milliseconds in which a second back press exits.
     */
    private final long backInterval = 2000;
    /**
     * Static map shared by every instance. It is emptied in onDestroy.
     */
    public static Map<String,String> tempValues = new HashMap<String,String>();

    private AlarmModelDao alarmDao;
    /**
     * Maps each alarm ringtone URI to its title. Only loadRingtones fills it, and the two
     * init*AlarmData methods read it, so loadRingtones must run first or those methods fail on a
     * null map.
     */
    private HashMap<Uri, String> ringtoneTitles;
    private AlarmScheduler clockManager;
    private MainActivity.MessageHandler messageHandler;

    @Override
    public int bindLayout() {
        return R.layout.activity_main;
    }

    /**
     * Builds an alarm titled "Get Up" for 07:30 on days 1 to 7, stores it, and schedules it under
     * the id it has after insert. The ringtone is the system default alarm if its URI is in
     * ringtoneTitles. If it is not, the first key in the map's iteration order is used, and
     * HashMap gives no fixed order. With an empty map the default URI is kept and the title stays
     * null.
     */
    public void initMorningAlarmData() {
        ArrayList<Integer> array = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            array.add(i + 1);
        }

        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
        String title = ringtoneTitles.get(uri);

        if (title == null) {
            Set<Uri> keys = ringtoneTitles.keySet();
            Iterator<Uri> iter = keys.iterator();
            if (iter.hasNext()) {
                uri = iter.next();
                title = ringtoneTitles.get(uri);
            }
        }

        AlarmModel alarmModel = new AlarmModel();
        alarmModel.setOpen(false);
        alarmModel.setType(0);
        alarmModel.setAlarmDate(array);
        alarmModel.setTitle("Get Up");
        alarmModel.setHour(7);
        alarmModel.setMinute(30);
        // Sort key is hour times 100 plus minute, so 07:30 becomes 730 and sorts before 22:30,
        // which becomes 2230.
        alarmModel.setTimeSort(7 * 100 + 30);
        alarmModel.setMusicTitle(title);
        alarmModel.setMusicUri(uri == null ? null : uri.toString());
        alarmModel.setSwitch(true);
        alarmDao.insert(alarmModel);

        clockManager = AlarmScheduler.getInstance(getApplicationContext());
        clockManager.startClock(alarmModel.getId(), alarmModel.getHour(), alarmModel.getMinute());
    }

    /**
     * Same construction as the morning alarm, titled "Sleep" at 22:30 with sort key 2230, using
     * the same ringtone fallback.
     */
    public void initNightAlarmData() {
        ArrayList<Integer> array = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            array.add(i + 1);
        }

        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
        String title = ringtoneTitles.get(uri);

        if (title == null) {
            Set<Uri> keys = ringtoneTitles.keySet();
            Iterator<Uri> iter = keys.iterator();
            if (iter.hasNext()) {
                uri = iter.next();
                title = ringtoneTitles.get(uri);
            }
        }

        AlarmModel alarmModel = new AlarmModel();
        alarmModel.setOpen(false);
        alarmModel.setType(0);
        alarmModel.setAlarmDate(array);
        alarmModel.setTitle("Sleep");
        alarmModel.setHour(22);
        alarmModel.setMinute(30);
        alarmModel.setTimeSort(22 * 100 + 30);
        alarmModel.setMusicTitle(title);
        alarmModel.setMusicUri(uri == null ? null : uri.toString());
        alarmModel.setSwitch(true);
        alarmDao.insert(alarmModel);

        clockManager = AlarmScheduler.getInstance(getApplicationContext());
        clockManager.startClock(alarmModel.getId(), alarmModel.getHour(), alarmModel.getMinute());
    }

    /**
     * Walks the alarm ringtone cursor and maps each row's URI, found by its cursor position, to
     * that row's title. A null cursor leaves the map empty. A repeated URI keeps the last title
     * read.
     */
    private void loadRingtones() {
        ringtoneTitles = new HashMap<>();

        RingtoneManager ringtoneManager = new RingtoneManager(this);
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        Cursor cursor = ringtoneManager.getCursor();

        while (cursor != null && cursor.moveToNext()) {

            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            int position = cursor.getPosition();
            Uri ringtoneUri = ringtoneManager.getRingtoneUri(position);
            ringtoneTitles.put(ringtoneUri, title);

        }
    }

    @Override
    public void initParams(Bundle parms) {
        // DAO used both for seeding the default alarms and for the daily alarm counts below.
        alarmDao = AppApplication.getInstance().getDaoSession().getAlarmModelDao();

        // The flag is written as false before seeding, so the two default alarms are created at
        // most once for the stored preferences, even if seeding is interrupted.
        if (SharedPrefsProvider.getGlobalSP(getApplicationContext()).getBoolean("first_into_app", true)){
            SharedPrefsProvider.getGlobalSP(getApplicationContext()).putBoolean("first_into_app", false);
            loadRingtones();
            initMorningAlarmData();
            initNightAlarmData();
        }

        // Reports alarm counts at most once per day. The stored timestamp is compared with today.
        // If it is not today and a timestamp exists, the open-alarm and total-alarm counts are
        // logged. A stored 0, meaning no earlier report, logs -1 and -1 instead. The current time
        // is then saved, so later opens on the same day log nothing.
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {
                long lastMainPageSratistics =  SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).getLong("main_page_sratistics", 0);
                boolean isToday = TimeUtils.isToday(lastMainPageSratistics);
                if (!isToday){
                    if (0 != lastMainPageSratistics){
                        int nTotalOpenAlarm = alarmDao.queryBuilder().where(AlarmModelDao.Properties.IsOpen.eq(true)).build().list().size();
                        int nTotalSetAlarm = alarmDao.loadAll().size();
                        FlurryStats.mainPageStatisitics(nTotalOpenAlarm, nTotalSetAlarm);
                    }

                    else{
                        FlurryStats.mainPageStatisitics(-1, -1);
                    }
                    SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).putLong("main_page_sratistics", System.currentTimeMillis());
                }
            }
        });

        if (getIntent() != null){
            openPage = getIntent().getIntExtra("open_page", 1);
        }
        // Must exist before setupTabs runs, because the category callback there sends its result
        // to this handler.
        messageHandler = new MessageHandler(this);
    }

    @Override
    public void initView(View view) {
        settingsLayout = (FrameLayout)findViewById(R.id.layout_setting);
        settingsLayout.setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        findViewById(R.id.drawer_timer).setOnClickListener(this);
        findViewById(R.id.drawer_stopwatch).setOnClickListener(this);
        findViewById(R.id.drawer_alarm).setOnClickListener(this);
        // The clock settings drawer entry is shown and clickable only when
        // PackageUtils.forceOpenBedsideClock returns true. Otherwise it is removed from the
        // layout.
        if (PackageUtils.forceOpenBedsideClock(this)) {
            findViewById(R.id.clock_settings).setVisibility(View.VISIBLE);
            findViewById(R.id.clock_settings).setOnClickListener(this);
        } else {
            findViewById(R.id.clock_settings).setVisibility(View.GONE);
        }

        viewPager = (ViewPager)findViewById(R.id.vp_ontainer);
        tabIndicator = (ClockTabIndicator)findViewById(R.id.myTabIndicator);

        // Replaces the background of the indicator's first child with an IndicatorDrawable built
        // on that same view.
        View indicator = tabIndicator.getChildAt(0);
        indicator.setBackgroundDrawable(new IndicatorDrawable(indicator));

        permissionShadowView = findViewById(R.id.layout_permission_shadow);
        fingerLayout = findViewById(R.id.finger_layout);
        shadowDescText = (TextView)findViewById(R.id.tv_shadow_desc);

        permissionWarningLayout = findViewById(R.id.permission_warning_layout);
        permissionWarningLayout.setOnClickListener(this);
    }

    /**
     * Handles the category list delivered through MessageHandler. An errCode of -1, sent when the
     * data did not come from cache, only asks the store page to request data and leaves the tabs
     * unchanged. Any other code rebuilds the titles and adds one indicator tab per category. The
     * first category goes to the existing store page and each later one gets a new page. For
     * example, categories A, B and C give titles [my themes, A, B, C] and pages [list, store(A),
     * store(B), store(C)].
     */
    private void updateThemeTabs(ArrayList<TitledPxBean> themeCategoryBeanList, int errCode) {
        if (isFinishing()){
            return;
        }
        if (errCode == -1){
            onlineThemesFragment.requestData(0);
        } else {
            if (themeTitles != null) {
                themeTitles.clear();
            } else {
                themeTitles = new ArrayList<>();
            }
            themeTitles.add(getResources().getString(R.string.my_themes));

            for (int i = 0; i < themeCategoryBeanList.size(); i++) {
                TitledPxBean bean = themeCategoryBeanList.get(i);
                String tabTitle = bean.getTitle();
                themeTitles.add(tabTitle);
                tabIndicator.addTab(tabIndicator.newTab());
                if (i > 0) {
                    fragments.add(ThemeStoreFragment.newInstance(bean));
                } else {
                    onlineThemesFragment.initFirstPage(bean);
                }
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The switch is on resultCode, not requestCode. A result of 0 with data removes the returned
     * "theme" package from the local list and then also runs the logging of the 1024 case.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        switch (resultCode) {
            case 0:
                if (myThemesFragment != null && data != null) {
                    String themePkg = data.getStringExtra("theme");
                    myThemesFragment.onItemDelect(themePkg);
                }
            case 1024:
                FlurryStats.mainPageAuthorityResult("\u6388\u6743\u5f15\u5bfc\u5bf9\u8bdd\u6846-\u7ed3\u679c", FlurryStats.getAuthorityFlurryResult(this));
                break;
        }
    }

    /**
     * Runtime permissions only exist from Android M onward, so older versions skip the dialog. It
     * is also skipped when overlay drawing is allowed and nothing in requiredPermissions is
     * missing.
     */
    private void showPermissionDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (Settings.canDrawOverlays(this)
             && PermissionUtils.checkMorePermissions(this, requiredPermissions).size() <= 0){
            return;
        }

        permissionDialog = new PermissionGuideDialog(this);
        permissionDialog.setCanceledOnTouchOutside(false);
        // Close shows the warning banner and records "is_requested_permission", which stops
        // onCreate showing this dialog again. Enable starts the request chain and sets
        // returnedFromSettings so onResume keeps it going.
        permissionDialog.setListener(new PermissionGuideDialog.ActionListener(){
            @Override
            public void onCancel() {
                permissionWarningLayout.setVisibility(View.VISIBLE);
                SharedPrefsProvider.getLockSP(MainActivity.this).putBoolean("is_requested_permission", true);
                FlurryStats.mainPageAuthorityDialogClick("Close");
            }

            @Override
            public void onOk() {
                requestPermission();
                returnedFromSettings = true;
                FlurryStats.mainPageAuthorityDialogClick("Enable");
            }
        });

        // The dialog is shown 300 ms later, and only if the activity is not finishing by then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()){
                    return;
                }
                if (permissionDialog != null){
                    permissionDialog.show();
                    FlurryStats.logEvent("\u6388\u6743\u5f15\u5bfc\u5bf9\u8bdd\u6846-\u5c55\u793a");
                }
            }
        }, 300);
    }

    /**
     * Builds the two fixed pages and their titles, attaches the adapter and indicator, and starts
     * the background category load. It uses viewPager and tabIndicator from initView. Any
     * exception thrown here is caught and ignored, leaving the screen partly set up.
     */
    private void setupTabs() {
        try {
            fragments = new ArrayList<>();
            myThemesFragment = new ThemeListFragment();
            fragments.add(myThemesFragment);
            tabIndicator.addTab(tabIndicator.newTab());

            onlineThemesFragment = new ThemeStoreFragment();
            fragments.add(onlineThemesFragment);
            tabIndicator.addTab(tabIndicator.newTab());
            themeTitles = new ArrayList<>();
            themeTitles.add(getResources().getString(R.string.my_themes));
            themeTitles.add(getResources().getString(R.string.online_themes));

            FragmentManager fragmentManager = getSupportFragmentManager();
            pagerAdapter = new FragmentTabAdapter(fragmentManager, fragments, themeTitles);
            viewPager.setAdapter(pagerAdapter);
            tabIndicator.setupWithViewPager(viewPager);

            // At this point the list always holds two pages, so openPage is always applied.
            if (fragments.size() > 1){
                viewPager.setCurrentItem(openPage);
            }
            viewPager.addOnPageChangeListener(this);

            pagerAdapter.notifyDataSetChanged();

            // The category callback sends message 1 holding the list. arg1 stays at the Message
            // default of 0 for cached data and is set to -1 otherwise, and updateThemeTabs reads
            // it as its errCode.
            TaskExecutor.run(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()){
                        return;
                    }
                    ThemeRepository.getInstance().getThemeCategory(new ThemeRepository.CategoryCallback() {
                        @Override
                        public void onDataLoaded(boolean isCache, ArrayList<TitledPxBean> categories) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = categories;
                            if (!isCache){
                                msg.arg1 = -1;
                            }
                            messageHandler.sendMessage(msg);
                        }
                    });
                }
            });

            tabIndicator.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
                @Override
                public void onTabSelected(TabLayout.Tab tab){
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {}
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {}
            });

            // The page listener is added after setCurrentItem, so the starting page does not reach
            // onPageSelected. Opening on the store page is therefore logged here.
            if (1 == openPage){
                FlurryStats.onStartSession(this);
                FlurryStats.logEvent("\u4e3b\u9898\u5546\u5e97-\u5217\u8868\u9875\u5c55\u793a");
                FlurryStats.onEndSession(this);
            }
        } catch (Exception ex){

        }
    }

    /**
     * super.onCreate runs before setupTabs because setupTabs uses views and the handler that must
     * already exist. The guide dialog is offered only while no permission outcome has been
     * recorded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drop the saved fragment state so fragments are not restored.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);

        setupTabs();

        if (!SharedPrefsProvider.getLockSP(this).getBoolean("is_requested_permission", false)) {
            showPermissionDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing an open dialog here keeps it from outliving its window when the activity is
        // destroyed.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        if (tempValues != null) {
            tempValues.clear();
        }
        super.onDestroy();

        GetPermissionBackActivity.pollingOverlayPermission = false;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {}

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    /**
     * Logs views of the first two pages only. Category pages at index 2 and above are not logged.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position){
            case 0:
                FlurryStats.logEvent("\u9996\u9875My Themes-\u5c55\u793a");
                break;

            case 1:
                FlurryStats.logEvent("\u4e3b\u9898\u5546\u5e97-\u5217\u8868\u9875\u5c55\u793a");
                break;
        }
    }

    /**
     * The permission shadow is hidden after any result. Request code 1026 is storage: when it is
     * granted, theme assets are copied and the local list is refreshed. Code 1025 is shared by the
     * camera and phone requests and only hides the finger hint.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        permissionShadowView.setVisibility(View.GONE);
        if (requestCode == 1026) {

            fingerLayout.setVisibility(View.GONE);
            if (PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ThemeLoader.initCopyAssetPlugin(getApplicationContext());
                if (myThemesFragment != null) {
                    myThemesFragment.reFreshList();
                }
            }

        } else if (requestCode == 1025){
            fingerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posts a UsedDayEvent when the stored "used_day" differs from today's day of the year.
        // This method does not write "used_day".
        int nDayInYear = TimeUtils.getTodayDayInYear();
        int nCachedDay = SharedPrefsProvider.getGlobalSP(AppApplication.getInstance().getApplicationContext()).getInt("used_day", 0);
        if (nCachedDay != nDayInYear) {
            EventBus.getDefault().post(new UsedDayEvent());
        }

        // Continues the permission chain after a system prompt or the overlay settings screen
        // closes.
        if (returnedFromSettings) {
            requestPermission();
        }

        try {
            // The warning banner is updated only after a permission outcome has been recorded and
            // only on M and later. It is shown while overlay drawing or any required permission is
            // still missing.
            if (SharedPrefsProvider.getLockSP(this).getBoolean("is_requested_permission", false)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)
                     || PermissionUtils.checkMorePermissions(this, requiredPermissions).size() > 0) {
                    permissionWarningLayout.setVisibility(View.VISIBLE);
                } else {
                    permissionWarningLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e){

        }
    }

    /**
     * Two presses within backInterval exit. A press at 10000 ms shows the hint and stores that
     * time. A press at 11500 ms is 1500 ms later, so it exits. If that second press came at 12500
     * ms instead, the 2500 ms gap would show the hint again and restart the timing. lastBackTime
     * starts at 0, so the first press always shows the hint.
     */
    @Override
    public void onBackPressed() {
        long time = new Date().getTime();
        if (time - lastBackTime < backInterval) {
            super.onBackPressed();
        } else {
            lastBackTime = time;
            if (!isFinishing()){
                ToastUtils.showShort(getResources().getString(R.string.quithint));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. Then the view id either opens the drawer or
        // starts the matching screen.
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.layout_setting:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.permission_warning_layout:
                intent = new Intent(this, PermissionDescriptionActivity.class);
                startActivity(intent);
                break;
            case R.id.drawer_timer:
                intent = new Intent(this, TimerActivity.class);
                startActivity(intent);
                break;
            case R.id.drawer_stopwatch:
                intent = new Intent();
                intent.setClass(this, StopwatchActivity.class);
                startActivity(intent);
                break;
            case R.id.drawer_alarm:
                intent = new Intent(this, AlarmListActivity.class);
                startActivity(intent);
                break;
            case R.id.clock_settings:
                intent = new Intent(this, ClockSettingsActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Reloads categories through the same background path as setupTabs, so results reach
     * updateThemeTabs through messageHandler.
     */
    public void refreshThemeData(){
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()){
                    return;
                }
                ThemeRepository.getInstance().getThemeCategory(new ThemeRepository.CategoryCallback() {
                    @Override
                    public void onDataLoaded(boolean isCache, ArrayList<TitledPxBean> categories) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = categories;
                        if (!isCache){
                            msg.arg1 = -1;
                        }
                        messageHandler.sendMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * Advances the permission chain one step per call, in this order: storage (code 1026), camera
     * (1025), phone state (1025), then overlay through a separate screen. Each step runs only if
     * its flag is unset and the permission is missing. Example: with storage already granted and
     * camera missing, the call asks for camera. After that prompt closes, onResume calls again and
     * moves on to phone state. Once every branch has passed, the final branch records the outcome,
     * updates the banner and logs the result.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!storageRequested && !PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1026);
                permissionShadowView.setVisibility(View.VISIBLE);
                shadowDescText.setText(getResources().getString(R.string.permission_write_storage_desc));

                // The finger hint appears 500 ms after the shadow, which is shown together with
                // the system prompt.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fingerLayout.setVisibility(View.VISIBLE);
                    }
                }, 500);
                storageRequested = true;
            } else if (!cameraRequested && !PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, 1025);
                permissionShadowView.setVisibility(View.VISIBLE);
                shadowDescText.setText(getResources().getString(R.string.permission_camera_desc));

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fingerLayout.setVisibility(View.VISIBLE);
                    }
                }, 500);
                cameraRequested = true;
            } else if (!phoneRequested && !PermissionUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE, 1025);
                permissionShadowView.setVisibility(View.VISIBLE);
                shadowDescText.setText(getResources().getString(R.string.permission_phone_desc));

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fingerLayout.setVisibility(View.VISIBLE);
                    }
                }, 500);
                phoneRequested = true;
            } else if (!overlayRequested && !Settings.canDrawOverlays(this)) {
                permissionShadowView.setVisibility(View.GONE);
                fingerLayout.setVisibility(View.GONE);
                openOverlayPermission();
                overlayRequested = true;
            } else {
                // Recording this stops onCreate from offering the guide dialog again and lets
                // onResume manage the warning banner.
                SharedPrefsProvider.getLockSP(this).putBoolean("is_requested_permission", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        if (!Settings.canDrawOverlays(this) || PermissionUtils.checkMorePermissions(this, requiredPermissions).size() > 0) {
                            permissionWarningLayout.setVisibility(View.VISIBLE);
                        } else {
                            permissionWarningLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                    }
                }
                FlurryStats.mainPageAuthorityResult("\u6388\u6743\u5f15\u5bfc\u5bf9\u8bdd\u6846-\u7ed3\u679c", FlurryStats.getAuthorityFlurryResult(this));
            }
        }
    }

    /**
     * Opens GetPermissionBackActivity with request code 1024 and the main-page tag, and starts a
     * watcher that reopens it once overlay drawing is granted.
     */
    private void openOverlayPermission(){
        permissionShadowView.setVisibility(View.GONE);
        Intent intent = new Intent(this, GetPermissionBackActivity.class);
        intent.putExtra(GetPermissionBackActivity.openExtraKey, 1);
        intent.putExtra(GetPermissionBackActivity.fromExtraKey, "main_page_tag");
        startActivityForResult(intent, 1024);

        // Only one polling thread runs at a time. Setting pollingOverlayPermission to true before starting
        // keeps its loop alive, and the loop ends when the overlay permission is granted, when the
        // activity is finishing, or when onDestroy clears the flag.
        if (permissionThread == null || !permissionThread.isAlive()){
            GetPermissionBackActivity.pollingOverlayPermission = true;
            // Poll until the overlay permission is granted, then bring the permission screen back.
            permissionThread = new Thread(new Runnable() {
                public void run() {
                    while (!isFinishing() && GetPermissionBackActivity.pollingOverlayPermission) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(MainActivity.this)) {
                                GetPermissionBackActivity.pollingOverlayPermission = false;
                                Intent intent = new Intent(MainActivity.this, GetPermissionBackActivity.class);
                                intent.putExtra(GetPermissionBackActivity.openExtraKey, 1);
                                intent.putExtra(GetPermissionBackActivity.fromExtraKey, "main_page_tag");
                                // NO_HISTORY keeps the reopened screen out of the back stack once
                                // the user leaves it. CLEAR_TOP reuses an existing instance and
                                // removes the activities above it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });

            permissionThread.start();
        }
    }

    /**
     * Holds the activity through a weak reference, so queued messages do not keep it alive.
     * Messages are dropped once it is gone or finishing.
     */
    static class MessageHandler extends Handler {
        private WeakReference<MainActivity> activityRef;
        private MessageHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try {
                // Only message 1 is handled. Its obj is cast to the category list and its arg1 is
                // passed on as the error code, and any exception from the update is swallowed.
                switch (msg.what) {
                    case 1:
                        if (!activity.isFinishing()){
                            activity.updateThemeTabs((ArrayList<TitledPxBean>)msg.obj, msg.arg1);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e){

            }
        }
    }
}
