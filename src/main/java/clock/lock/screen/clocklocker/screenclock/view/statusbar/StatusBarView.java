/*
 * Draws a phone-style status bar row with a carrier label, network icon, clock, battery level and
 * up to three notification icons. Construction inflates the layout, picks style 1 with setType and
 * fills the carrier, network and time once. Callers then push later changes through
 * refreshBattery, refreshTime, refreshNetWorkStatus, rssiChanged and the notification methods.
 * setType decides which static icon set activeWifiIcons and activeBatteryIcons point at, and every
 * icon refresh indexes into those arrays, so a style must be chosen before any icon refresh runs.
 */
package clock.lock.screen.clocklocker.screenclock.view.statusbar;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import clock.lock.screen.clocklocker.view.FontIconView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppIconCache;
import unnamed.DeviceInfo;
import unnamed.NotificationItem;
import unnamed.PermissionUtils;
import unnamed.TimeUtils;

public class StatusBarView extends LinearLayout {
    /**
     * Three Wi-Fi strengths from low to full, used by style 1. rssiChanged and
     * refreshNetWorkStatus pick index 0, 1 or 2 from whichever set is active.
     */
    private static int[] wifiBlankIcons = {
            R.drawable.ico_wifi_signal_low_blank,
            R.drawable.ico_wifi_signal_middle_blank,
            R.drawable.ico_wifi_signal_full_blank
    };
    /**
     * The same three strengths in the same order, used by style 0. This array must stay
     * index-aligned with wifiBlankIcons.
     */
    private static int[] wifiSignalIcons = {
            R.drawable.ico_wifi_signal_low,
            R.drawable.ico_wifi_signal_middle,
            R.drawable.ico_wifi_signal_full
    };
    /**
     * Twelve battery images for style 1, arranged as one pair per charge band. Even indexes hold
     * the charging image and odd indexes the not-charging image, with bands running from empty up
     * to above 90%. The order must match batteryIcons and the indexes used in refreshBattery.
     */
    private static int[] batteryDropIcons = {
            R.drawable.ico_charge_null_drop,
            R.drawable.ico_battery00_drop,
            R.drawable.ico_charge_low_drop,
            R.drawable.ico_battery_red_drop,
            R.drawable.ico_charge04_drop,
            R.drawable.ico_battery_white1_drop,
            R.drawable.ico_charge03_drop,
            R.drawable.ico_battery_white2_drop,
            R.drawable.ico_charge02_drop,
            R.drawable.ico_battery_white3_drop,
            R.drawable.ico_charge01_drop,
            R.drawable.ico_battery_white04_drop
    };
    /**
     * Style 0 counterpart of batteryDropIcons, with the same pairing and order.
     */
    private static int[] batteryIcons = {
            R.drawable.ico_charge_null,
            R.drawable.ico_battery00,
            R.drawable.ico_charge_low,
            R.drawable.ico_battery_red,
            R.drawable.ico_charge04,
            R.drawable.ico_battery_white1,
            R.drawable.ico_charge03,
            R.drawable.ico_battery_white2,
            R.drawable.ico_charge02,
            R.drawable.ico_battery_white3,
            R.drawable.ico_charge01,
            R.drawable.ico_battery_white4
    };

    /**
     * Set only by setType. The constructor's setType(1) makes it non-null before initStatus reads
     * it.
     */
    private int[] activeWifiIcons;

    /**
     * Battery array chosen by setType and indexed by refreshBattery.
     */
    private int[] activeBatteryIcons;

    private TextView modeText;
    private FontIconView netIcon;
    private TextView timeText;

    private TextView batteryText;
    private ImageView batteryIcon;

    /**
     * Three fixed slots that showBarNotificationIcon fills in list order. notificationMoreText
     * marks that more items exist.
     */
    private ImageView notificationIcon1;
    private ImageView notificationIcon2;
    private ImageView notificationIcon3;
    private TextView notificationMoreText;

    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // initViews must run first, because setType and initStatus both touch the views it looks
        // up.
        initViews();

        // Style 1 has to be set before initStatus. Otherwise refreshNetWorkStatus(1) would read
        // activeWifiIcons[2] from a still-null array.
        setType(1);

        // 除了时间、电量不会随时间改变，其它都是初始化一次。
        initStatus();
    }

    private void initViews() {
        // The layout is inflated with this view as its parent, so its children are attached here
        // and the findViewById calls below can find them.
        View.inflate(getContext(), R.layout.view_statusbar_view, this);

        modeText = (TextView) findViewById(R.id.txt_mode);
        netIcon = (FontIconView) findViewById(R.id.icon_net);
        batteryText = (TextView) findViewById(R.id.txt_battery);
        batteryIcon = (ImageView) findViewById(R.id.icon_battery);
        timeText = (TextView) findViewById(R.id.txt_time);
        notificationIcon1 = (ImageView) findViewById(R.id.icon_notification1);
        notificationIcon2 = (ImageView) findViewById(R.id.icon_notification2);
        notificationIcon3 = (ImageView) findViewById(R.id.icon_notification3);
        notificationMoreText = (TextView) findViewById(R.id.icon_notification_more);
    }

    private void initStatus() {
        // Without READ_PHONE_STATE the carrier label is made INVISIBLE rather than GONE, so it
        // still keeps its space in the row.
        if (!PermissionUtils.checkPermission(getContext(), Manifest.permission.READ_PHONE_STATE)) {
            modeText.setVisibility(View.INVISIBLE);
        } else {
            String operator = DeviceInfo.getOperator(getContext());
            // A null or empty operator name falls back to a string resource shown in the same
            // TextView.
            if (operator != null && !operator.equals("")) {
                modeText.setText(operator);
            } else {
                modeText.setText(getResources().getString(R.string.font_icon07));
            }
        }

        // The network icon is set once here from DeviceInfo's type code. Later changes arrive
        // through refreshNetWorkStatus or rssiChanged.
        refreshNetWorkStatus(DeviceInfo.getNetType(getContext()));
        timeText.setText(TimeUtils.getTimeStr());
    }

    /**
     * Hides the three slots and the overflow text, but leaves the enclosing notification layout as
     * setType left it.
     */
    public void hideNotification() {
        notificationIcon1.setVisibility(GONE);
        notificationIcon2.setVisibility(GONE);
        notificationIcon3.setVisibility(GONE);
        notificationMoreText.setVisibility(GONE);
    }

    /**
     * Shows the raw percentage followed by '%' and picks an image from one of six bands: 0, 1–20,
     * 21–45, 46–65, 66–90 and above 90. Within a band the charging image uses the even index and
     * the not-charging image the odd index. For example, 50% not charging falls in the fourth band
     * and uses index 7, while 95% charging uses index 10.
     */
    public void refreshBattery(final int percentage, final boolean isCharging) {
        batteryText.setText(percentage + "%");
        if (percentage == 0) {
            if (isCharging) {
                batteryIcon.setImageResource(activeBatteryIcons[0]);
            } else {
                batteryIcon.setImageResource(activeBatteryIcons[1]);
            }
        } else if (percentage <= 20) {
            if (isCharging) {
                batteryIcon.setImageResource(activeBatteryIcons[2]);
            } else {
                batteryIcon.setImageResource(activeBatteryIcons[3]);
            }
        } else if (percentage > 20 && percentage <= 45) {
            if (isCharging) {
                batteryIcon.setImageResource(activeBatteryIcons[4]);
            } else {
                batteryIcon.setImageResource(activeBatteryIcons[5]);
            }
        } else if (percentage > 45 && percentage <= 65) {
            if (isCharging) {
                batteryIcon.setImageResource(activeBatteryIcons[6]);
            } else {
                batteryIcon.setImageResource(activeBatteryIcons[7]);
            }
        } else if (percentage > 65 && percentage <= 90) {
            if (isCharging) {
                batteryIcon.setImageResource(activeBatteryIcons[8]);
            } else {
                batteryIcon.setImageResource(activeBatteryIcons[9]);
            }
        } else if (percentage > 90) {
            if (isCharging) {
                batteryIcon.setImageResource(activeBatteryIcons[10]);
            } else {
                batteryIcon.setImageResource(activeBatteryIcons[11]);
            }
        }
    }

    /**
     * 0 hides the icon. 1 shows full Wi-Fi signal. 2-4 show a text label over a transparent
     * background; 1-4 show the icon again. Any other value leaves the icon unchanged.
     */
    public void refreshNetWorkStatus(int type) {
        if (type == 0) {
            netIcon.setVisibility(GONE);
        } else if (type == 1) {
            netIcon.setVisibility(VISIBLE);
            // Clears any 2G/3G/4G text so only the full-strength Wi-Fi background shows.
            netIcon.setBackgroundResource(activeWifiIcons[2]);
            netIcon.setText("");
        } else if (type == 2) {
            netIcon.setVisibility(VISIBLE);
            netIcon.setText("2G");
            // A transparent colour replaces the Wi-Fi image so the text label stands alone.
            netIcon.setBackgroundResource(R.color.trans);
        } else if (type == 3) {
            netIcon.setVisibility(VISIBLE);
            netIcon.setText("3G");
            netIcon.setBackgroundResource(R.color.trans);
        } else if (type == 4) {
            netIcon.setVisibility(VISIBLE);
            netIcon.setText("4G");
            netIcon.setBackgroundResource(R.color.trans);
        }
    }

    public void refreshTime() {
        timeText.setText(TimeUtils.getTimeStr());
    }

    /**
     * Picks a Wi-Fi background by level: below 2 uses the low image, 2 and 3 the middle one, and 4
     * or more the full one. For example, level 3 maps to activeWifiIcons[1]. The text is cleared
     * so a mobile-network label set earlier does not sit on top of the image.
     */
    public void rssiChanged(int level) {
        netIcon.setVisibility(VISIBLE);
        netIcon.setText("");
        if (level < 2) {
            netIcon.setBackgroundResource(activeWifiIcons[0]);
        } else if (level <= 3) {
            netIcon.setBackgroundResource(activeWifiIcons[1]);
        } else {
            netIcon.setBackgroundResource(activeWifiIcons[2]);
        }
    }

    /**
     * Style 0 shows the notification area, hides the carrier label, and uses the plain icons with
     * white text. Style 1 hides the notification area, shows the carrier label, and uses the
     * blank/drop icons with the normal text colour. Any other value changes nothing. Icons already
     * on screen keep their old image until the next refresh call indexes the newly chosen arrays.
     */
    public void setType(int type) {
        if (type == 0) {
            findViewById(R.id.layout_notification).setVisibility(View.VISIBLE);
            modeText.setVisibility(View.GONE);

            activeWifiIcons = wifiSignalIcons;
            activeBatteryIcons = batteryIcons;

            netIcon.setTextColor(getResources().getColor(R.color.white));
            timeText.setTextColor(getResources().getColor(R.color.white));
            batteryText.setTextColor(getResources().getColor(R.color.white));
        } else if (1 == type) {
            findViewById(R.id.layout_notification).setVisibility(View.GONE);
            modeText.setVisibility(View.VISIBLE);

            activeWifiIcons = wifiBlankIcons;
            activeBatteryIcons = batteryDropIcons;

            netIcon.setTextColor(getResources().getColor(R.color.text_normal_color));
            timeText.setTextColor(getResources().getColor(R.color.text_normal_color));
            batteryText.setTextColor(getResources().getColor(R.color.text_normal_color));
        }
    }

    public void showBarNotificationIcon(List<NotificationItem> notificationItems) {

        // Everything is hidden first, so slots a shorter list leaves unused do not keep icons from
        // an earlier call. An empty list therefore leaves all slots hidden.
        notificationIcon1.setVisibility(GONE);
        notificationIcon2.setVisibility(GONE);
        notificationIcon3.setVisibility(GONE);
        notificationMoreText.setVisibility(GONE);
        List<ImageView> iconViews = new ArrayList<>();
        iconViews.add(notificationIcon1);
        iconViews.add(notificationIcon2);
        iconViews.add(notificationIcon3);

        for (int i = 0; i < notificationItems.size(); i++) {
            NotificationItem notificationItem = notificationItems.get(i);
            String pkgName = notificationItem.getPackageName();
            Bitmap smallNotificationBitmap;
            // Icon source order: the system default app icon when the item has no package,
            // otherwise the item's own bitmap, otherwise AppIconCache's image for the package.
            if (pkgName == null) {
                smallNotificationBitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.sym_def_app_icon);
            } else {
                Bitmap bitmap = notificationItem.getNotificationIcon();
                if (bitmap != null) {
                    smallNotificationBitmap = bitmap;
                } else {
                    smallNotificationBitmap =
                            AppIconCache.getInstance().loadImage(pkgName, getContext());
                }
            }

            // With five items, indexes 0–2 fill the slots, index 3 turns on the overflow text, and
            // the loop stops without examining later items.
            if (i >= 3) {
                notificationMoreText.setVisibility(VISIBLE);
                break;
            }

            iconViews.get(i).setImageBitmap(smallNotificationBitmap);
            iconViews.get(i).setVisibility(VISIBLE);
        }
    }

    /**
     * Puts the warning drawable in the first slot and hides the rest, replacing whatever
     * showBarNotificationIcon had set.
     */
    public void showNotificationWaring() {
        notificationIcon1.setVisibility(VISIBLE);
        notificationIcon1.setImageResource(R.drawable.warning_notification);
        notificationIcon2.setVisibility(GONE);
        notificationIcon3.setVisibility(GONE);
        notificationMoreText.setVisibility(GONE);
    }
}
