/*
 * Shows a view in its own full-screen translucent window, added through the WindowManager. Show
 * and hide are posted to a Handler, so they run on that handler's looper thread. show posts the
 * add and, when duration is positive, a delayed removal. A broadcast receiver hides the window
 * when the home key is pressed. Subclasses supply the view and may adjust the layout params in
 * init, which the constructor calls.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public abstract class FloatToast {
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that builds the
	 * toast, so that thread must have a looper.
	 */
	private final Handler handler = new Handler();
	public long duration = 2000;
	public int gravity = Gravity.TOP;
	public View view;

	// 从上向下或从下向上移动的距离
	private float verticalMargin;
	// 从左向右或从右向左移动的距离
	private float horizontalMargin;
	protected final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

	private WindowManager windowManager;
	// 当前显示的view
	private View currentView;
	private HomeKeyReceiver homeKeyReceiver = null;

	class HomeKeyReceiver extends BroadcastReceiver {
		private HomeKeyReceiver() {}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The close-system-dialogs broadcast carries a reason extra, and only the home key
			// value hides the window.
			String reason = intent.getStringExtra("reason");
			if ("homekey".equals(reason)) {
				hide();
			}
		}
	}

	public FloatToast(Context context) {
		init(context);
	}

	// 窗口显示
	protected final Runnable showRunnable = new Runnable() {
		@Override
		public void run() {
			handleShow();
		}
	};


	/**
	 * Nothing happens when the current view is already this view, so repeated show calls do not
	 * add it again. Flags are reassigned on each switch, which replaces any flags set in init.
	 */
	protected void handleShow() {
		// 不是当前view，进行view的切换
		if (currentView != view) {
			this.layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			// 将旧的view先移除掉
			handleHide();
			// view切换
			currentView = view;
			final int gravity = this.gravity;
			this.layoutParams.gravity = gravity;
			// A FILL gravity on an axis also needs a weight of 1 for the window to stretch along
			// that axis.
			if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
				layoutParams.horizontalWeight = 1.0f;
			}
			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
				layoutParams.verticalWeight = 1.0f;
			}
			layoutParams.x = offsetX;
			layoutParams.y = offsetY;
			layoutParams.verticalMargin = verticalMargin;
			layoutParams.horizontalMargin = horizontalMargin;
			// A view that is still attached is removed first, because addView fails for a view
			// that already has a parent.
			if (currentView.getParent() != null) {
				windowManager.removeView(currentView);
			}
			windowManager.addView(currentView, layoutParams);
		}
	}


	public void hide() {
		handler.post(hideRunnable);
	}


	protected final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			handleHide();
		}
	};


	protected void handleHide() {
		if (currentView != null) {
			// 如果当前的view不为空，立即移除旧的view
			if (currentView.getParent() != null) {
				windowManager.removeView(currentView);
			}
			// Unregistering once and then nulling the field keeps a later hide from unregistering
			// the same receiver twice.
			if (homeKeyReceiver != null) {
				context.unregisterReceiver(homeKeyReceiver);
				homeKeyReceiver = null;
			}
			currentView = null;
		}
	}


	/**
	 * init layout params
	 */
	protected void init(Context context) {
		// Field initializers run before the constructor body calls this method, so the values
		// assigned here are not reset afterwards.
		this.context = context;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		layoutParams.setTitle("Toast");

		windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(
						Context.WINDOW_SERVICE);
		homeKeyReceiver = new HomeKeyReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(homeKeyReceiver, filter);
	}

	/**
	 * show the view for the specified duration
	 */
	public void show() {
		handler.post(showRunnable);
		// A duration of 0 or less posts no hide, so the view stays until hide() is called.
		if (duration > 0) {
			handler.postDelayed(hideRunnable, duration);
		}
	}
	private Context context;

	private int offsetX;
	private int offsetY;
}
