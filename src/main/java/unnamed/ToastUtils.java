/*
 * Shows short messages on the main thread through a Toast built from a custom layout, with a
 * PopupWindow variant for the lock screen. Each new Toast first cancels the previous one, so only
 * the latest message shows. The static fields hold the shared styling: gravity, offsets, text
 * colour, and an optional background resource or tint.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.TextViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import clock.lock.screen.clocklocker.AppApplication;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

/**
 * Toast Util 吐司工具类
 */
public class ToastUtils {
	/** 主线程的handler */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static int lastGravity = -1;
	private static int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	private static int xOffset = 0;
	/**
	 * 64 dp rounded to pixels; at density 3 this is 192.5, which the cast makes 192.
	 */
	private static int yOffset = (int) (64 * DensityUtil.density + 0.5);
	// 0xFEFFFFFF marks an unset colour
	private static int backgroundTint = 0xFEFFFFFF;
	/**
	 * -1 means no resource. When a resource is set, it takes priority over the tint.
	 */
	private static int backgroundRes = -1;
	private static int textColor = 0xFEFFFFFF;
	/**
	 * The toast currently shown, or null after cancel.
	 */
	private static Toast toast;
	private static PopupWindow popup;

	/**
	 * A call made while the lock popup is showing is dropped, so popups do not stack.
	 */
	private static boolean popupShowing = false;

	private static void showResourceText(int resId, int duration) {
		Resources res = AppApplication.getInstance().getResources();
		CharSequence text = res.getText(resId);
		showToast(text.toString(), duration);
	}

	private static void showToast(final CharSequence text, final int duration) {
		// Posting to the main looper lets callers on any thread show a toast. The work runs later,
		// in posting order.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				cancel();
				toast = Toast.makeText(AppApplication.getInstance(), text, duration);
				LayoutInflater inflate = LayoutInflater.from(AppApplication.getInstance());
				View v = inflate.inflate(R.layout.layout_toast, null);
				toast.setView(v);
				TextView tv = (TextView) v.findViewById(R.id.tv_toast);
				tv.setText(text);
				TextViewCompat.setTextAppearance(tv, android.R.style.TextAppearance);
				tv.setTextColor(textColor);

				toast.setGravity(gravity, xOffset, yOffset);

				// Must run after setView, because it reads the toast's view.
				applyBackground(tv);

				toast.show();
			}
		});
	}

	private static void applyBackground(TextView tv) {
		View toastView = toast.getView();
		if (backgroundRes != -1) {
			toastView.setBackgroundResource(backgroundRes);
			tv.setBackgroundColor(Color.TRANSPARENT);
		} else if (backgroundTint != 0xFEFFFFFF) {
			Drawable toastDrawable = toastView.getBackground();
			Drawable textDrawable = tv.getBackground();

			if (toastDrawable != null && textDrawable != null) {
				toastDrawable.setColorFilter(new PorterDuffColorFilter(backgroundTint, PorterDuff.Mode.SRC_IN));
				tv.setBackgroundColor(Color.TRANSPARENT);
			} else if (toastDrawable != null) {
				toastDrawable.setColorFilter(new PorterDuffColorFilter(backgroundTint, PorterDuff.Mode.SRC_IN));
			} else if (textDrawable != null) {
				textDrawable.setColorFilter(new PorterDuffColorFilter(backgroundTint, PorterDuff.Mode.SRC_IN));
			} else {
				toastView.setBackgroundColor(backgroundTint);
			}
		}
	}

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	public static void showShort(int resId) {
		showResourceText(resId, Toast.LENGTH_SHORT);
	}

	public static void showShort(CharSequence text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	public static void showToastOfLock(String content, View parent, int time) {
		try {
			if (!popupShowing) {
				popupShowing = true;
				LayoutInflater inflate = LayoutInflater.from(AppApplication.getInstance());
				View v = inflate.inflate(R.layout.layout_toast, null);
				// The popup is created once and reused; each call only swaps its content view.
				if (popup == null) {
					popup = new PopupWindow(AppApplication.getInstance(), null, R.style.Transparent_popupWindow);
					popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
					popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
				}
				popup.setContentView(v);
				TextView tv = (TextView) v.findViewById(R.id.tv_toast);
				tv.setText(content);
				TextViewCompat.setTextAppearance(tv, android.R.style.TextAppearance);
				tv.setTextColor(textColor);
				// Anchored to the bottom of the parent's window, 300 px up.
				popup.showAtLocation(parent, Gravity.BOTTOM, 0, 300);
				// This handler binds to the calling thread's looper, so the caller must run on a
				// thread with a looper.
				Handler cancelHandler = new Handler();
				// The popup closes after 2000 ms when time is 0 and after 3500 ms for any other
				// value. The flag is cleared even if dismiss throws.
				cancelHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							popupShowing = false;
							if (popup != null) {
								popup.dismiss();
							}
						} catch (Exception e) {
							popupShowing = false;
						}

					}
				}, time == 0 ? 2000 : 3500);
			}
		} catch (Exception e) {
			popupShowing = false;
		}

	}
}
