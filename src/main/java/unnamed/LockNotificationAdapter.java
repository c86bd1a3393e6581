/*
 * Backs the lock-screen notification list, where each NotificationItem becomes either a settings
 * row or a notification row with icon, title, text, time and delete button. The adapter is itself
 * the click listener and finds the item from the position kept in each clicked view's tag.
 * Deleting removes the system notification and then tells an optional OnDeleteClickListener, which
 * is left to update the list. Opening a notification or the settings row first closes the lock
 * screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import clock.lock.screen.clocklocker.notification.activity.NotificationPermissionActivity;
import clock.lock.screen.clocklocker.screenclock.activity.DismissKeyguardActivity;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.Date;
import java.util.List;

public class LockNotificationAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference as passed in. It may be null, in which case the list shows no rows.
     */
    private List<NotificationItem> notifications;

    private Context context;

    private OnDeleteClickListener deleteListener;

    public LockNotificationAdapter(Context context, List<NotificationItem> notifications) {
        this.notifications = notifications;
        this.context = context;
    }

    @Override
    public int getCount() {
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns null, and getItemId below returns 0, for every position, so items cannot be
        // looked up through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, so nothing from a
        // recycled row carries over.
        View view = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final NotificationItem item = notifications.get(position);
        if (item.isSettings()) {
            view = inflater.inflate(R.layout.adapter_notification_settings_item, null);
            view.findViewById(R.id.layout_notification_settings).setOnClickListener(this);
        } else {
        	view = inflater.inflate(R.layout.adapter_lock_notification_item, null);
        	ImageView iconImageView = (ImageView)view.findViewById(R.id.notification_icon);
        	TextView titleText = (TextView)view.findViewById(R.id.notification_title);
        	TextView contentText = (TextView)view.findViewById(R.id.notification_text);
            TextView timeText = (TextView)view.findViewById(R.id.tv_notification_time);
        	String packageName = item.getPackageName();
        	Bitmap iconBitmap = null;
        	// An item without a package name gets the platform's default app icon. Otherwise the
        	// item's own icon is used, falling back to one loaded by package name from
        	// AppIconCache.
        	if (packageName == null) {
                iconBitmap = BitmapFactory.decodeResource(context.getResources(),android.R.drawable.sym_def_app_icon);
            }
        	else {
        		
            	iconBitmap = item.getNotificationIcon();
            	if (iconBitmap == null) {
            		iconBitmap = AppIconCache.getInstance().loadImage(packageName, context);
            	}
        	}
        	iconImageView.setImageBitmap(iconBitmap);
	        titleText.setText(item.getNotificationTitle());


	        // Content equal to "null" in any letter case hides the text view but keeps its space.
	        // Null content leaves the view as inflated.
	        if (item.getNotificationContent()!=null) {
                if (!"null".equals(item.getNotificationContent().toLowerCase())) {
                    contentText.setText(item.getNotificationContent());
                } else {
                    contentText.setVisibility(View.INVISIBLE);
                }
	        }
            // The post time is shown as 24-hour hours and minutes, e.g. 14:05.
            timeText.setText(android.text.format.DateFormat.format("HH:mm",new Date(item.getPostTime())));

	        View deleteBtn = view.findViewById(R.id.delete_btn);
				if (item.isClearable()) {
					deleteBtn.setVisibility(View.VISIBLE);
				}
				else {
					deleteBtn.setVisibility(View.GONE);
				}
	        // The position tag is how onClick finds the item. A row bound before the list changed
	        // may point at a different item or past the end.
	        deleteBtn.setTag(position);
	        deleteBtn.setOnClickListener(this);
	        
	        View mainLayout = view.findViewById(R.id.item_main_layout);
	        mainLayout.setTag(position);
	        mainLayout.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int tag = 0;
        switch(v.getId()) {
            case R.id.delete_btn:
                // An out-of-range tag skips the delete and the listener, but the stats event below
                // is still sent.
                tag = (Integer) v.getTag();
                if (notifications != null && notifications.size() > tag) {
                    NotificationUtils.deleteNotification(notifications.get(tag).getNotification(),context);
                    if (deleteListener != null) {
                        deleteListener.onClickDelete(tag);
                    }
                }
                FlurryStats.sendFlurryScreenLockNotification("Remove on Lock Screen");
                break;
            case R.id.item_main_layout:
                // As for delete: a row bound before the list shrank past it does nothing.
                if (notifications == null || notifications.size() <= (Integer) v.getTag()) {
                    break;
                }
                // The broadcast closes the lock screen before the notification's app is started.
                context.sendBroadcast(new Intent("clock.lock.screen.clocklocker.action_finish_screen_lock"));
                tag = (Integer) v.getTag();
                NotificationUtils.startApp(notifications.get(tag),context);
                FlurryStats.sendFlurryScreenLockNotification("Click on Lock Screen");
                break;
            case R.id.layout_notification_settings:
                openNotificationSettings(context);
                break;
        }
    }

    /**
     * The settings row's tap, from the lock list or the lock drawer's list.
     */
    static void openNotificationSettings(final Context context) {
        // If the lock screen is showing, it is dismissed. While the keyguard stays locked, only
        // LockScreenManager.pendingNotificationStart is set; otherwise the permission screen
        // starts 500 ms later.
        if (ScreenLockManager.isShowing) {
            ScreenLockManager.getInstance(context).dismiss();
            if(RomUtils.isKeyguardLocked(context)){
                LockScreenManager.pendingNotificationStart = true;
            }else{
                // new Handler() binds to the calling thread's looper, so this must run on a thread
                // that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context,NotificationPermissionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }, 500);
            }
        } else {
            // Otherwise the lock is finished by broadcast, DismissKeyguardActivity is started, and
            // the permission screen opens 500 ms later. FLAG_ACTIVITY_NEW_TASK is required when
            // the context is not an activity.
            context.sendBroadcast(new Intent("clock.lock.screen.clocklocker.action_finish_screen_lock"));
            DismissKeyguardActivity.startItselfFromService(context);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context,NotificationPermissionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }, 500);
        }
    }

    /**
     * Only one listener is kept: a later call replaces it, and passing null turns the callback
     * off.
     */
    public void setDeleteListener(OnDeleteClickListener listener) {
        deleteListener = listener;
    }

    public interface OnDeleteClickListener {
        void onClickDelete(int pos);
    }
}
