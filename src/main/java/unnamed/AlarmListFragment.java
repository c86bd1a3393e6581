/*
 * Runs the alarm list screen. It builds the list shared with AlarmListAdapter, loads stored alarms
 * off the main thread and keeps the single ad entry in the third slot. It also applies add, update
 * and delete notifications and puts loaded ads into the ad entry. Loading runs initAlarmList, then
 * TaskExecutor reads the DAO, and MainHandler message 0 appends the result, sorts and refreshes on
 * the main thread. onActivityCreated must run before the notify methods, because it sets emptyView
 * and the adapter. On every resume, AdManager results arrive through AlarmListAdListener, and the
 * set methods store each ad on the AdItem and re-bind only that row.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.alarm.activity.AddAlarmActivity;
import clock.lock.screen.clocklocker.alarm.model.alarm_dao.AlarmModel;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.AlarmModelDao;
import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlarmListFragment extends BaseEnglishFragment implements View.OnClickListener, AlarmItemClickListener {

    /**
     * Holds the one AdItem added in initAlarmList plus the alarms. A size above 1 therefore means
     * at least one alarm, which the empty-view checks rely on.
     */
    private List<BaseModel> alarms;
    private AlarmModelDao alarmDao;
    private ListView listView;
    private AlarmListAdapter adapter;
    private View emptyView;
    /**
     * Created on the first resume and reused on later resumes, then destroyed in onDestroy.
     */
    private AdManager adLoader;
    /**
     * Bound to the main looper, so message handling can touch views and the shared list on the UI
     * thread.
     */
    private Handler handler = new MainHandler(this, Looper.getMainLooper());
    /**
     * The latest AdMob banner, kept so that onDestroy can destroy it.
     */
    private AdView adView;

    /**
     * Starts the list with only the ad entry, so the adapter has a row before anything loads.
     * Stored alarms are then loaded on TaskExecutor, and message 0 carries them to the main thread,
     * which adds, sorts and refreshes.
     */
    private void initAlarmList() {
        alarmDao = AppApplication.getInstance()
                .getDaoSession()
                .getAlarmModelDao();
        alarms = new ArrayList<>();
        AdItem adItem = new AdItem();
        alarms.add(adItem);
        adapter = new AlarmListAdapter(getContext(), alarms);
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {
                // Only the DAO read runs in the background. The result travels as the message
                // object, so the shared list is changed only on the main thread.
                handler.obtainMessage(0, alarmDao.loadAll()).sendToTarget();
            }

        });
    }

    /**
     * Removes the entry and reinserts it at index 2, or at the end when two or fewer entries
     * remain. For example, [A1, Ad, A2, A3] becomes [A1, A2, Ad, A3], and [Ad, A1] becomes [A1,
     * Ad].
     */
    private void moveItemToSlotTwo(int index) {
        BaseModel entry = alarms.get(index);
        alarms.remove(entry);
        if (alarms.size() > 2) {
            alarms.add(2, entry);
        } else {
            alarms.add(entry);
        }
    }

    /**
     * Request code 1 and extra "from" = "item" are shared with openAddAlarm, which uses "from" =
     * "activity". Only this path adds the alarm as "data".
     */
    private void openEditor(AlarmModel alarm) {
        Intent intent = new Intent();
        intent.setClass(getContext(), AddAlarmActivity.class);
        intent.putExtra("from", "item");
        intent.putExtra("data", alarm);
        startActivityForResult(intent, 1);
    }

    /**
     * Ad callbacks can arrive after the screen is gone, so nothing is done without a live,
     * non-finishing activity. The break limits this to the first AdItem, and only that row is
     * re-bound.
     */
    private void setFacebookAd(final NativeAd fbBanner){
        if (alarms != null && adapter != null && getActivity() != null && !getActivity().isFinishing()) {
            for (int i = 0; i < alarms.size(); i++) {
                BaseModel model = alarms.get(i);
                if (model instanceof AdItem) {
                    AdItem adItem = (AdItem) model;
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    ViewGroup adView = (ViewGroup) inflater.inflate(R.layout.facebook_native_main_alarm_banner_content, null);
                    adItem.setAd(fbBanner);
                    adItem.setAdLayout(adView);
                    adapter.notifyItemChanged(listView, i);
                    break;
                }
            }
        }
    }

    /**
     * The inflated layout is wrapped in a NativeAppInstallAdView, because the adapter casts the
     * stored layout to that type for install ads.
     */
    private void setAdmobInstallAd(final NativeAppInstallAd nativeAppInstallAd){
        if (alarms != null && adapter != null && getActivity() != null && !getActivity().isFinishing()) {
            for (int i = 0; i < alarms.size(); i++) {
                BaseModel model = alarms.get(i);
                if (model instanceof AdItem) {
                    AdItem adItem = (AdItem) model;
                    NativeAppInstallAdView adView = new NativeAppInstallAdView(getActivity());
                    adView.addView(getActivity().getLayoutInflater().inflate(R.layout.admob_native_main_alarm_banner, null));
                    adItem.setAd(nativeAppInstallAd);
                    adItem.setAdLayout(adView);
                    adapter.notifyItemChanged(listView, i);
                    break;
                }
            }
        }
    }

    /**
     * Same as the install-ad path, but wraps the layout in a NativeContentAdView to match the
     * adapter's cast for content ads.
     */
    private void setAdmobContentAd(final NativeContentAd nativeContentAd){
        if (alarms != null && adapter != null && getActivity() != null && !getActivity().isFinishing()) {
            for (int i = 0; i < alarms.size(); i++) {
                BaseModel model = alarms.get(i);
                if (model instanceof AdItem) {
                    AdItem adItem = (AdItem) model;
                    NativeContentAdView adView = new NativeContentAdView(getActivity());
                    adView.addView(getActivity().getLayoutInflater().inflate(R.layout.admob_native_main_alarm_banner, null));
                    adItem.setAd(nativeContentAd);
                    adItem.setAdLayout(adView);
                    adapter.notifyItemChanged(listView, i);
                    break;
                }
            }
        }
    }

    /**
     * Sets only the ad and leaves the stored layout as it is. The adapter adds the MoPubView
     * directly only when the AdItem has no layout.
     */
    private void setMopubAd(final MoPubView mopubView){
        if (alarms != null && adapter != null && getActivity() != null && !getActivity().isFinishing()) {
            for (int i = 0; i < alarms.size(); i++) {
                BaseModel model = alarms.get(i);
                if (model instanceof AdItem) {
                    AdItem adItem = (AdItem) model;
                    adItem.setAd(mopubView);
                    adapter.notifyItemChanged(listView, i);
                    break;
                }
            }
        }
    }

    /**
     * Relays AdManager results to the set methods. The no-show and click callbacks do nothing.
     */
    class AlarmListAdListener implements AdEventListener{

        @Override
        public void onFBAdLoaded(final NativeAd fbBanner) {
            setFacebookAd(fbBanner);
        }

        @Override
        public void onAdmobBannerLoaded(AdView adView) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // The banner is kept in the field, where showBannerAd reads it and onDestroy destroys
            // it.
            AlarmListFragment.this.adView = adView;
          showBannerAd();

        }

        @Override
        public void onMopubBannerLoaded(MoPubView mopubAdView) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            setMopubAd(mopubAdView);
        }

        @Override
        public void onNoshow() {

        }

        @Override
        public void onInstallAdmobAdLoaded(NativeAppInstallAd ad) {

            setAdmobInstallAd(ad);
        }

        @Override
        public void onContentAdmobAdLoaded(NativeContentAd ad) {

            setAdmobContentAd(ad);
        }

        @Override
        public void onFbClick() {

        }

        @Override
        public void onAdmobClick() {

        }
    }



    /**
     * Linear scan that skips the AdItem; false when the list has not been built yet.
     */
    private boolean hasAlarm(long id) {
        if (alarms != null) {
            for (BaseModel alarm : alarms) {
                if (alarm instanceof AlarmModel
                        && ((AlarmModel)alarm).getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openAddAlarm() {
        Intent intent = new Intent();
        intent.setClass(getContext(), AddAlarmActivity.class);
        intent.putExtra("from", "activity");
        startActivityForResult(intent, 1);
    }

    /**
     * Width is the DensityUtil.px2dp screen width minus 16, with a height of 100, passed through
     * AdManager.getAdSize for the "ALARM_TAB" placement. For example, a converted width of 360
     * requests 344 by 100.
     */
    private void loadBannerAd() {
        if (adLoader == null) {
            adLoader = new AdManager(getActivity(), "ALARM_TAB", new AlarmListAdListener());
        }
         int width = DensityUtil.px2dp(DensityUtil.screenWidth) - 16;
         com.google.android.gms.ads.AdSize size =  AdManager.getAdSize("ALARM_TAB", new com.google.android.gms.ads.AdSize(width, 100));
         adLoader.loadAd(size);
    }

    /**
     * Puts the stored AdMob banner into the first AdItem and re-binds that row only, with the same
     * live-activity guard as the other ad setters.
     */
    private void showBannerAd() {
        if (alarms != null && adapter != null && getActivity() != null && !getActivity().isFinishing()) {
            for (int i = 0; i < alarms.size(); i++) {
                BaseModel model = alarms.get(i);
                if (model instanceof AdItem) {
                    AdItem adItem = (AdItem) model;
                    adItem.setAd(adView);
                    adapter.notifyItemChanged(listView, i);
                    break;
                }
            }
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_alarm_list;
    }

    /**
     * The alarm is added only when its id is absent, so repeated notifications do not duplicate
     * rows. A null alarm is loaded from the DAO by id. If the id is already present, the list
     * keeps its existing model, and only the sort and refresh run.
     */
    public void notifyAlarmListFragment(long alarmId, AlarmModel alarm) {
        if (!hasAlarm(alarmId)) {
            if (alarm == null) {
                alarm = alarmDao.load(alarmId);
            }
            if (alarms != null && alarm != null) {
                alarms.add(alarm);
            }
        }
        if (alarms != null) {
            sortList();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Called without a null check, so this needs onActivityCreated to have set emptyView.
        emptyView.setVisibility(View.GONE);
    }


    public void notifyAlarmListFragmentOfDelete(long alarmId) {
        if (alarms != null) {

            // The loop stops right after the removal, because removing from a list while a
            // for-each continues over it throws ConcurrentModificationException.
            for (BaseModel alarm : alarms) {
                if (! (alarm instanceof AlarmModel)) {
                    continue;
                }
                AlarmModel model = (AlarmModel) alarm;
                if (model != null && model.getId() == alarmId) {
                    alarms.remove(alarm);
                    break;
                }
            }
            // After an alarm is removed, the ad may no longer sit in the third slot, so it is
            // moved back there.
            for (int j = 0; j < alarms.size(); j++) {
                BaseModel model = alarms.get(j);
                if (model instanceof AdItem) {
                    moveItemToSlotTwo(j);
                    break;
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Only the AdItem is left when the size is 1 or less, and then the empty view is
            // shown.
            emptyView.setVisibility(alarms.size() > 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Acts only for an id already in the list. A null alarm is loaded from the DAO. Any exception
     * inside the replace-and-sort step returns early, which skips the refresh.
     */
    public void notifyAlarmListFragmentOfUpdate(long alarmId, AlarmModel alarm) {
        if (hasAlarm(alarmId)) {
            if (alarm == null) {
                alarm = alarmDao.load(alarmId);
            }
            if (alarms != null && alarm != null) {
                try {
                    int removeIndex = 0;
                    for (int i = 0; i < alarms.size(); i++) {
                        BaseModel model = alarms.get(i);
                        if (model instanceof AlarmModel && ((AlarmModel)model).getId() == alarmId) {
                            // Because hasAlarm found the id, this match is reached, and the new
                            // model is inserted at the old index. sortList then moves it if its
                            // time changed.
                            removeIndex = i;
                            alarms.remove(removeIndex);
                            break;
                        }
                    }
                    alarms.add(removeIndex, alarm);

                    if (alarms != null) {
                        sortList();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the views must exist before the list is built, and the adapter must exist
        // before it is attached.
        listView = (ListView) findViewById(R.id.lv);
        emptyView = findViewById(R.id.iv_layout);
        initAlarmList();
        findViewById(R.id.btn_add_alarm).setOnClickListener(this);
        listView.setAdapter(adapter);
        adapter.setItemListener(this);
        // Message 0 cannot be handled while this method is running on the main thread, so the list
        // holds only the AdItem here and the empty view starts visible.
        emptyView.setVisibility(alarms.size() > 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_alarm:
                openAddAlarm();
                break;
        }
    }

    /**
     * Both ad objects are released before the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(null);
        if (adView != null) {
            adView.destroy();
        }
        if (adLoader != null) {
            adLoader.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onMyClickItem(int position) {
        BaseModel model = alarms.get(position);
        if (model instanceof AlarmModel) {
            openEditor((AlarmModel) model);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new ad is requested every time the screen resumes.
        loadBannerAd();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders alarms by getTimeSort, ascending, with the AdItem ranked below every alarm so that it
     * sorts first. Any exception from the sort is swallowed, which leaves the list partly or fully
     * unsorted. Example: Ad with times 700 and 630 sorts to [Ad, 630, 700] and ends as [630, 700,
     * Ad].
     */
    public void sortList() {
        try {
            Collections.sort(alarms, new Comparator<BaseModel>() {
                @Override
                public int compare(BaseModel lhs, BaseModel rhs) {
                    if (lhs instanceof AlarmModel && rhs instanceof AlarmModel) {
                        AlarmModel leftAlarm = (AlarmModel)lhs;
                        AlarmModel rightAlarm = (AlarmModel)rhs;
                        if ((leftAlarm.getTimeSort() > rightAlarm.getTimeSort())) {
                            return 1;
                        } else if (leftAlarm.getTimeSort() < rightAlarm.getTimeSort()) {
                            return -1;
                        }
                        return 0;
                    }
                    if (lhs instanceof AdItem) {
                        return -1;
                    }
                    // Reached only when rhs is the AdItem. The result of 1 keeps the comparison
                    // consistent with the AdItem being the smallest entry.
                    return rhs instanceof BaseModel ? 1 : 0;
                }
            });
            // the ad item is sorted to the front, then moved to the third slot
            if (alarms.size() > 0) {
                // Relies on the AdItem being present, so that it is the first element after
                // sorting.
                BaseModel entry = alarms.get(0);
                alarms.remove(entry);
                if (alarms.size() > 2) {
                    alarms.add(2, entry);
                } else {
                    alarms.add(entry);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A static class holding only a SoftReference, so a queued message does not keep the fragment
     * strongly reachable.
     */
    static class MainHandler extends Handler {
        SoftReference<AlarmListFragment> fragmentRef;

        public MainHandler(AlarmListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new SoftReference<AlarmListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the fragment has been collected, the message is dropped.
            if (fragmentRef != null && fragmentRef.get() != null) {
                AlarmListFragment fragment = fragmentRef.get();
                switch (msg.what) {
                    case 0:
                        // The object must be the List from alarmDao.loadAll. It is appended after
                        // the AdItem that is already present, and sortList then places everything.
                        fragment.alarms.addAll((List<AlarmModel>) msg.obj);
                        fragment.sortList();
                        fragment.adapter.notifyDataSetChanged();
                        fragment.emptyView.setVisibility(fragment.alarms.size() > 1 ? View.GONE : View.VISIBLE);
                        break;

                }
            }
        }
    }
}
