/*
 * Drives a ListView over one list of BaseModel entries that holds alarm rows and an ad row. For an
 * alarm entry, getView reuses or inflates an alarm row and shows the time. The switch drawable,
 * text colours and card background all follow the open flag, and the subtitle is built from the
 * repeat days and the title. The switch click flips the flag, repaints the row, starts or stops
 * the scheduler and saves the alarm through the DAO. For an ad entry, the ad view stored on the
 * entry is moved into the row's container. notifyItemChanged re-binds one visible row in place, so
 * a single row can change without a full refresh.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import clock.lock.screen.clocklocker.AppApplication;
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

import java.util.Calendar;
import java.util.List;

/**
 * Entries other than AlarmModel and AdItem get no binding.
 */
public class AlarmListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept by reference, not copied. The fragment adds, removes and sorts
     * this same list, so its changes appear here after notifyDataSetChanged.
     */
    private List<BaseModel> alarms;
    /**
     * The scheduler and the DAO are used only by the switch click handler.
     */
    private AlarmScheduler scheduler;
    private AlarmModelDao alarmDao;
    /**
     * This may stay null, and then taps on a row's root view do nothing.
     */
    private AlarmItemClickListener itemListener;

    public AlarmListAdapter(Context context, List<BaseModel> alarms) {
        this.alarms = alarms;
        this.context = context;
        // The application context is passed, so the scheduler is not tied to the activity behind
        // this adapter.
        scheduler = AlarmScheduler.getInstance(context.getApplicationContext());
        alarmDao = AppApplication.getInstance().getDaoSession().getAlarmModelDao();
    }

    /**
     * Appends the title after a middle dot, or returns the title alone when there is no day text.
     * For example, ("X", "Gym") gives "X·Gym", and ("", "Gym") gives "Gym". format must be
     * non-null, because equals is called on it.
     */
    private String joinWithDot(String format, String title) {
        if (!format.equals("")) {
            format += "·" + title;
        } else {
            format = title;
        }
        return format;
    }

    /**
     * Checks run from the most general label to the least: a size of 7 alone means the every-day
     * label, whatever the values are. Five values covering WORKING_DAYS give the working-day
     * label, and two values covering WEEKEND_DAYS give the weekend label. Any other list gives day
     * names in list order, separated by commas.
     */
    private String weekdayText(List<Integer> group) {
        String format = "";
        if (group == null) {
            format = "";
        } else if (group.size() == 7) {
            format = context.getResources().getString(R.string.every_day);
        } else if (group.size() == 5 && group.containsAll(DayGroups.WORKING_DAYS)) {
            format = context.getResources().getString(R.string.working_day);
        } else if (group.size() == 2 && group.containsAll(DayGroups.WEEKEND_DAYS)) {
            format = context.getResources().getString(R.string.weekend);
        } else {
            StringBuilder sb = new StringBuilder();
            // Each value is matched against the Calendar day constants, and a comma follows every
            // entry, even one that matched no case.
            for (Integer day : group) {
                switch (day) {
                    case Calendar.SUNDAY:
                        sb.append(context.getResources().getString(R.string.sunday));
                        break;
                    case Calendar.MONDAY:
                        sb.append(context.getResources().getString(R.string.monday));
                        break;
                    case Calendar.TUESDAY:
                        sb.append(context.getResources().getString(R.string.tuesday));
                        break;
                    case Calendar.WEDNESDAY:
                        sb.append(context.getResources().getString(R.string.wednesday));
                        break;
                    case Calendar.THURSDAY:
                        sb.append(context.getResources().getString(R.string.thursday));
                        break;
                    case Calendar.FRIDAY:
                        sb.append(context.getResources().getString(R.string.friday));
                        break;
                    case Calendar.SATURDAY:
                        sb.append(context.getResources().getString(R.string.saturday));
                        break;
                }
                sb.append(",");
            }
            // Drops the comma appended after the last day, so this relies on the loop having run
            // at least once.
            sb.deleteCharAt(sb.length() - 1);
            format = sb.toString();
        }

        return format;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public BaseModel getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after the fragment re-sorts the list, an id no longer names
        // the same alarm.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The row layout is chosen from the runtime class of the entry. An entry of neither type
        // leaves convertView returned as it was passed in.
        BaseModel baseModel = alarms.get(position);
        if (baseModel instanceof AlarmModel) {
            final AlarmModel alarm = (AlarmModel) baseModel;
            AlarmHolder holder = null;
            // BaseAdapter reports a single view type by default, so ListView can hand back an ad
            // row here. The tag check makes that case inflate a fresh alarm row instead of casting
            // the wrong holder.
            if (convertView != null && convertView.getTag() instanceof AlarmHolder) {
                holder = (AlarmHolder) convertView.getTag();
            } else {
                // The parent is passed as null, so the root layout parameters from the XML are not
                // applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_alarm_list, null);
                holder = new AlarmHolder();
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.switchView = (TextView) convertView.findViewById(R.id.sw_open);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
                holder.rootView = convertView.findViewById(R.id.root);
                convertView.setTag(holder);
            }

            holder.timeView.setText(TimeFormatter.HourTimeToString(alarm.getHour(), alarm.getMinute()));
            // These four styling lines use the same open/closed mapping as the click handler
            // below, and the two must stay in step.
            holder.switchView.setBackgroundDrawable(context.getResources().getDrawable(alarm.isOpen() ? R.drawable.switch_on : R.drawable.switch_off));
            holder.timeView.setTextColor(context.getResources().getColor(alarm.isOpen() ? R.color.text_normal_color : R.color.text_light_color));
            holder.dateView.setTextColor(context.getResources().getColor(alarm.isOpen() ? R.color.text_normal_color : R.color.text_light_color));
            holder.rootView.setBackground(context.getResources().getDrawable(alarm.isOpen() ? R.drawable.card_shadow : R.drawable.alarm_clock_item_background));
            // The anonymous listener can capture only final locals, so the holder is copied here.
            final AlarmHolder alarmHolder = holder;
            // The listener is replaced on every bind so that it captures this row's alarm. A
            // recycled view would otherwise toggle the alarm it was first bound to.
            holder.switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The in-memory model is flipped first, so every isOpen read below sees the
                    // new state. The same object sits in the shared list, so later re-binds show
                    // it too.
                    alarm.setOpen(!alarm.isOpen());
                    alarmHolder.timeView.setTextColor(context.getResources().getColor(alarm.isOpen() ? R.color.text_normal_color : R.color.text_light_color));
                    alarmHolder.dateView.setTextColor(context.getResources().getColor(alarm.isOpen() ? R.color.text_normal_color : R.color.text_light_color));
                    alarmHolder.rootView.setBackground(context.getResources().getDrawable(alarm.isOpen() ? R.drawable.card_shadow : R.drawable.alarm_clock_item_background));
                    alarmHolder.switchView.setBackgroundDrawable(context.getResources().getDrawable(alarm.isOpen() ? R.drawable.switch_on : R.drawable.switch_off));
                    // Turning an alarm on schedules its next ring; turning it off cancels it.
                    if (alarm.isOpen()) {
                        scheduler.startClock(alarm.getId(), alarm.getHour(), alarm.getMinute());
                    } else {
                        scheduler.stopClock(alarm.getId());
                    }
                    // The DAO is updated after scheduling, which writes the toggled open flag to
                    // storage.
                    alarmDao.update(alarm);
                }
            });
            // position is fixed at bind time. The fragment uses it as an index into the shared
            // list, so the row must be re-bound after the list is reordered.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onMyClickItem(position);
                    }
                }
            });
            // When isSwitch is true, the day text comes before the title. For example, days
            // [Calendar.MONDAY, Calendar.WEDNESDAY] with title "Gym" give the monday and wednesday
            // strings joined by a comma, then "·Gym".
            if (alarm.isSwitch()) {
                String endText = weekdayText(alarm.getAlarmDate());
                endText = joinWithDot(endText, alarm.getTitle());
                holder.dateView.setText(endText);
            } else {
                holder.dateView.setText(alarm.getTitle());
            }


        } else if (baseModel instanceof AdItem) {
            final AdItem adItem = (AdItem) baseModel;
            AdHolder holder = null;
            if (convertView != null && convertView.getTag() instanceof AdHolder) {
                holder = (AdHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_main_ad, null);
                holder = new AdHolder();
                holder.adContainer = (FrameLayout) convertView.findViewById(R.id.ad_container);
                convertView.setTag(holder);
            }

            // The fragment stores a native ad together with a layout, while banner views are
            // stored without one, and that split picks the branch below.
            Object adObject = adItem.getAd();
            ViewGroup adView = adItem.getAdLayout();
            AdPopulator binder = null;
            if (adObject != null) {
                if (adView != null) {
                    // Each layout type must match its ad type, because the AdMob layouts are cast
                    // to NativeContentAdView or NativeAppInstallAdView.
                    binder = new AdPopulator();
                    if (adObject instanceof NativeAd) {
                        binder.populateFbBanner((NativeAd) adObject, adView);
                    } else if (adObject instanceof NativeContentAd) {
                        binder.populateAdmobContent((NativeContentAd) adObject, (NativeContentAdView) adView);
                    } else if (adObject instanceof NativeAppInstallAd) {
                        binder.populateAdmobInstall((NativeAppInstallAd) adObject, (NativeAppInstallAdView) adView);
                    }
                    // A View can have only one parent, so the ad layout is detached from the
                    // container it was last added to before it is added here. removeAllViews
                    // clears every child of that old parent.
                    ViewGroup oldParent = (ViewGroup) adView.getParent();
                    if (oldParent != null) {
                        oldParent.removeAllViews();
                    }
                    // The container is emptied first, so a recycled row never shows the previous
                    // ad beside the new one.
                    holder.adContainer.removeAllViews();
                    holder.adContainer.addView(adView);
                    // Only native ads get the card background; the banner branches below leave the
                    // container's background unchanged.
                    holder.adContainer.setBackgroundResource(R.drawable.card_shadow);

                } else if (adObject instanceof AdView) {
                    if (((AdView) adObject).getParent() != null) {
                        ViewGroup oldParent = (ViewGroup) ((AdView) adObject).getParent();
                        if (oldParent != null) {
                            oldParent.removeAllViews();
                        }
                    }
                    holder.adContainer.removeAllViews();
                    holder.adContainer.addView((AdView) adObject);

                } else if (adObject instanceof MoPubView) {
                    if (((MoPubView) adObject).getParent() != null) {
                        ViewGroup oldParent = (ViewGroup) ((MoPubView) adObject).getParent();
                        if (oldParent != null) {
                            oldParent.removeAllViews();
                        }
                    }
                    holder.adContainer.removeAllViews();
                    holder.adContainer.addView((MoPubView) adObject);
                }
            }

        }
        return convertView;
    }

    /**
     * Re-binds one row only if it is on screen; off-screen rows are bound when they scroll in. The
     * child index is the position minus the first visible position, so position 5 with first
     * visible 3 is child 2. getView fills the existing child through its holder, so its return
     * value is not needed.
     */
    public void notifyItemChanged(ListView listView, int position) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            View view = listView.getChildAt(position - firstVisiblePosition);
            getView(position, view, listView);
        }
    }

    /**
     * Caches a row's views in the view tag, so a recycled alarm row skips the findViewById
     * lookups.
     */
    class AlarmHolder {
        TextView timeView;
        TextView dateView;
        TextView switchView;
        View rootView;
    }

    /**
     * Holds the container that receives the ad view on each bind.
     */
    class AdHolder {
        FrameLayout adContainer;
    }

    public void setItemListener(AlarmItemClickListener listener) {
        this.itemListener = listener;
    }
}
