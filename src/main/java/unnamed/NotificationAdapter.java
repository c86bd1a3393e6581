/*
 * Shows a list of NotificationItem rows in a RecyclerView, where each item's type picks a settings
 * row (1) or a notification row (2). The adapter keeps the caller's list itself, so removals and
 * swaps here change that list too. As an ItemTouchListener it receives swipe and drag events, for
 * example from SwipeDismissCallback, and it reports row clicks and swipe deletions to the
 * OnItemActionListener set through setItemListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchListener {
    /**
     * The caller's list, not a copy; only getItemCount allows it to be null.
     */
    private List<NotificationItem> notifications;
    private Context context;
    /**
     * Optional; every call site checks it for null, so events are dropped until one is set.
     */
    private OnItemActionListener itemListener;


    public NotificationAdapter(List<NotificationItem> items, Context context) {
        this.notifications = items;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type value is the view type, so it must be 1 or 2 to match a case in
        // onCreateViewHolder.
        final NotificationItem item = notifications.get(position);
        return item.getType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final NotificationItem item = notifications.get(position);

        // Swiping fades a row's alpha, so a recycled holder is reset to fully opaque before reuse.
        holder.itemView.setAlpha(1.0f);

        if (holder instanceof SettingsViewHolder) {
            ((SettingsViewHolder) holder).settingsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onClickItem(position);
                    }
                }
            });
        } else if (holder instanceof NotificationViewHolder) {


            NotificationViewHolder vh = ((NotificationViewHolder) holder);

            // Only the first row shows the top background; one of the two branches always runs, so
            // a recycled holder's earlier visibility is overwritten.
            if (position != 0) {
                vh.topBackground.setVisibility(View.GONE);
            }

            if (position == 0) {
                vh.topBackground.setVisibility(View.VISIBLE);
            }

            String packageName = item.getPackageName();
            Bitmap iconBitmap;
            // No package gives the platform's default app icon; otherwise the item's own bitmap is
            // used, and failing that an icon looked up by package name in AppIconCache.
            if (packageName == null) {
                iconBitmap = BitmapFactory.decodeResource(context.getResources(),
                        android.R.drawable.sym_def_app_icon);
            } else {
                iconBitmap = item.getNotificationIcon();
                if (iconBitmap == null) {
                    iconBitmap = AppIconCache.getInstance().loadImage(packageName, context);
                }
            }

            vh.iconView.setImageBitmap(iconBitmap);

            String title = item.getNotificationTitle();
            vh.titleView.setText(title);

            String content = item.getNotificationContent();
            if (content != null) {
                // Content that reads "null" in any letter case hides the text but keeps its space.
                // Null content hides it the same way, so a recycled holder shows no old text.
                if (!"null".equals(content.toLowerCase())) {
                    vh.contentView.setText(content);
                    vh.contentView.setVisibility(View.VISIBLE);
                } else {
                    vh.contentView.setVisibility(View.INVISIBLE);
                }
            } else {
                vh.contentView.setVisibility(View.INVISIBLE);
            }

            long createTime = item.getPostTime();
            // Posts from today show hour and minute, older ones month and day.
            if (TimeUtils.isToday(createTime)) {
                vh.timeView.setText(DateFormat.format("kk:mm", new Date(createTime)));
            } else {
                vh.timeView.setText(DateFormat.format("MM/dd", new Date(createTime)));
            }

            // The tag holds the bind-time position, which later moves do not update.
            vh.mainLayout.setTag(position);
            vh.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The holder's current position: rows that moved after a removal are not
                    // rebound, so the bind-time position may be stale.
                    if (itemListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemListener.onClickItem(holder.getAdapterPosition());
                    }
                }
            });


        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rViewHolder = null;


        // Any view type other than 1 or 2 leaves the holder null.
        switch (viewType) {
            // settings entry
            case 1: {
                View settingsItem = LayoutInflater.from(context)
                        .inflate(R.layout.adapter_notification_settings_item, parent, false);
                rViewHolder = new SettingsViewHolder(settingsItem);
            }
            break;
            // notification entry
            case 2: {
                View notificationItem = LayoutInflater.from(context)
                        .inflate(R.layout.adapter_notification_item, parent, false);
                rViewHolder = new NotificationViewHolder(notificationItem);
            }
            break;
            default:
                break;

        }

        return rViewHolder;

    }

    @Override
    public void onItemDismiss(int index) {
        // Only an index below the list size is acted on. The item is read before removal so the
        // listener gets both it and its old index; unlike remove, no notify call is made here.
        if (notifications.size() > index) {
            NotificationItem dismissedItem = notifications.get(index);
            notifications.remove(index);
            if (itemListener != null) {
                itemListener.onDeleteItem(dismissedItem, index);
            }
        }

    }

    @Override
    public void onItemMove(int fromIndex, int toIndex) {
        // A swap equals a move only for neighbouring positions, which is what each drag step
        // reports; moving from 2 to 3 swaps those two items and tells the RecyclerView that item 2
        // moved to 3.
        Collections.swap(notifications, fromIndex, toIndex);
        notifyItemMoved(fromIndex, toIndex);
    }

    public void remove(int index) {
        // An index of -1 means the last item: with three items it becomes 2. On an empty list it
        // stays -1 and nothing is removed.
        if (index == -1 && getItemCount() > 0) {
            index = getItemCount() - 1;
        }
        // Out-of-range indices are ignored; otherwise the entry is removed and the RecyclerView is
        // told, so the row animates out.
        if (index > -1 && index < getItemCount()) {
            notifications.remove(index);
            notifyItemRemoved(index);
        }
    }



    public void setItemListener(OnItemActionListener onItemClickListener) {
        itemListener = onItemClickListener;
    }

    /**
     * Receives a row click with its adapter position, and a swiped item with the index it had
     * before removal.
     */
    public  interface  OnItemActionListener{
        void onClickItem(int adapterPosition);

        void onDeleteItem(NotificationItem item, int index);
    }

    /**
     * Caches the notification row's subviews, looked up once when the holder is created.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private View bottomBackground;
        private View topBackground;
        private ImageView iconView;
        private TextView timeView;
        private View mainLayout;


        public NotificationViewHolder(View v) {
            super(v);

            iconView = (ImageView) v.findViewById(R.id.notification_icon);
            titleView = (TextView) v.findViewById(R.id.notification_title);
            contentView = (TextView) v.findViewById(R.id.notification_text);
            timeView = (TextView) v.findViewById(R.id.tv_notification_time);
            mainLayout = v.findViewById(R.id.item_main_layout);
            topBackground = v.findViewById(R.id.bg_radius_top);
            bottomBackground = v.findViewById(R.id.bg_radius_bottom);
        }

    }

    static class SettingsViewHolder extends RecyclerView.ViewHolder {
        private View settingsLayout;


        public SettingsViewHolder(View settingItem) {
            super(settingItem);
            settingsLayout = settingItem.findViewById(R.id.layout_notification_settings);



        }

    }

}
