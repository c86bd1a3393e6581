/*
 * Draws a themed clock face from images that are requested asynchronously through RequestStarter
 * with ThemePicKey keys and sized from the view's dimensions, so nothing loads until onSizeChanged
 * records a size. A tick runnable reposts itself, recomputes the time each second and invalidates.
 * onDraw then passes a flip-transformed canvas to drawFace, which layers the dial, hands, rotating
 * items, digit images, weekday image, cover, second-sweep mask, center image and a tip text. The
 * image callbacks, except the cover's, compare the requested theme with the current theme field
 * and drop results for any other theme, so the field must be set before loadTheme runs. loadAnim
 * plays a two-half flip that clears all images at the midpoint and reloads the theme there, and
 * drawFace returns true while something moves so onDraw keeps redrawing.
 */
package clock.lock.screen.clocklocker.screenclock.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;
import unnamed.DensityUtil;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Priority;
import unnamed.RequestStarter;
import unnamed.SharedPrefsProvider;
import unnamed.ThemeConfig.ColorFilterBean;
import unnamed.ThemeConfig.ItemStyleBean;
import unnamed.ThemeConfig.PointBean;
import unnamed.ThemeConfig.PositionBean;
import unnamed.ThemeConfig.TextStyleBean;
import unnamed.ThemeManager;
import unnamed.ThemePicKey;
import com.bumptech.glide.request.transition.Transition;

/**
 * Implements AnimatorUpdateListener for its own use: onAnimationUpdate turns the values of
 * loadAnim's flip animators into flipMatrix.
 */
public class ClockView extends View implements ValueAnimator.AnimatorUpdateListener {

	/**
	 * Host callbacks: onRefresh follows every tick and every restart in startRefresh; onFilpEnd
	 * follows the end of the second flip half in loadAnim.
	 */
	public interface ClockListener {
		void onRefresh();

		void onFilpEnd();
	}

	/**
	 * Selects HOUR_OF_DAY over HOUR in updateTime, and when true hides the AM/PM image in
	 * drawDigits' fallback branch; the constructor and startRefresh both set it to false.
	 */
	private boolean use24Hour;

	/**
	 * Shared by updateTime and drawFace. drawFace reads its fields before resetting it to the
	 * current instant, so each frame shows the time from the previous set; it keeps whatever zone
	 * updateTime gave it.
	 */
	private Calendar calendar;

	/**
	 * Fractional hand values. updateTime writes them, the draw helpers overwrite them with their
	 * own figures each frame, and startHandAnimations scales its durations by them.
	 */
	private float hours, minutes, seconds;

	/**
	 * Milliseconds within the current second at the last updateTime. The tick waits 1000 minus
	 * this, so a tick at 12:00:05.250 waits 750 ms and lands just after 12:00:06.000.
	 */
	private long milliseconds;

	/**
	 * View size from onSizeChanged, used for image target sizes and overrides; both stay 0 before
	 * the first layout.
	 */
	private int width, height;

	/**
	 * True from construction until startRefresh and again after stopRefresh; the tick runnable and
	 * onDraw's continuous redraw both check it.
	 */
	private boolean stopped;

	private ClockListener listener;

	/**
	 * Per-hand multipliers on the rotation angle; 1 draws the true position, and animateHand
	 * sweeps them from 0 to 1 so the hands swing out from 12 o'clock.
	 */
	private AnimatedFloat hourAnim, minuteAnim, secondAnim;

	/**
	 * Trailing edge of the revealed second arc, in Canvas degrees where 0 points to 3 o'clock, so
	 * -90 is 12 o'clock. It rests at -90 and is animated towards 270 during second 59.
	 */
	private float sweepAngle;

	/**
	 * Theme images, each null until its request completes and null again after the flip midpoint.
	 * Their bounds are centered on the origin, so every draw translates to a point first, and each
	 * draw helper skips a null image.
	 */
	private Drawable dial, hourHand, minuteHand, secondHand;

	private Drawable cover, center, amIndicator, pmIndicator, sweepMask, dateDrawable;

	/**
	 * Rotation pivots as fractions of the view's width and height; 0.5 and 0.5 is the center, and
	 * loadHands replaces them from the theme.
	 */
	private float hourPivotX, hourPivotY, minutePivotX, minutePivotY, secondPivotX, secondPivotY;

	/**
	 * Eleven slots: indexes 0 to 9 hold the image for that digit and 10 holds the separator. The
	 * array exists only when the theme has hour1, and single slots stay null until their image
	 * arrives.
	 */
	private Drawable[] digits;

	private String tip;

	/**
	 * Built by setTip; it keeps the paint it was built with, so the shader changes drawFace makes
	 * to scrollPaint show in later draws.
	 */
	private StaticLayout tipLayout;

	/**
	 * tipOffset grows by tipSpeed pixels per frame while scrolling; setTip sets tipSpeed to twice
	 * the screen density.
	 */
	private float tipOffset, tipSpeed;

	/**
	 * Passes the scrolling highlight has left; setTips sets 2, startRefresh resets it to 2 for a
	 * scrolling tip, and drawFace counts it down.
	 */
	private int tipLoops;

	private boolean scrollingTip;

	/**
	 * Width of the tip's StaticLayout box and upper bound on the gradient width.
	 */
	private int tipWidth;

	private int tipTextSize;

	/**
	 * Gradient stops for the scrolling highlight: the center color sits between two edge colors.
	 */
	private int tipCenterColor;

	private int tipEdgeColor;

	/**
	 * textPaint measures and lays out a static tip; scrollPaint carries the moving gradient for a
	 * scrolling one.
	 */
	private TextPaint textPaint, scrollPaint;

	private Matrix tipMatrix;

	private LinearGradient tipGradient;

	/**
	 * Kept so a new loadAnim can cancel a flip still running before starting another.
	 */
	private AnimatorSet animatorSet;

	/**
	 * Produces the 3D rotation about the X axis; flipMatrix holds its result with the pivot moved
	 * to the view center and starts as identity.
	 */
	private Camera camera;

	private Matrix flipMatrix;

	/**
	 * One paint shared by bitmap, arc and layer draws; methods reset it or set a color filter or
	 * transfer mode before use.
	 */
	private Paint paint;

	/**
	 * SRC_OUT keeps the bitmap drawn next only where the layer is still empty, so an arc drawn
	 * first punches its shape out of the bitmap.
	 */
	PorterDuffXfermode srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

	/**
	 * Reused rectangle for type 1 rotating items, so no rectangle is allocated per frame.
	 */
	private RectF overlayBounds;

	/**
	 * Zone id applied in updateTime; null keeps the calendar's existing zone.
	 */
	private String timeZoneId;

	/**
	 * Rebuilt empty by loadTheme and filled in arrival order as gear images load.
	 */
	private List<RotatingItem> rotatingItems;

	/**
	 * Weekday last requested; drawDate reloads the weekday image when the calendar's day differs
	 * from it.
	 */
	private int dayOfWeek;
	/**
	 * Name of the theme shown; image callbacks compare their requested theme against it.
	 */
	private String theme;

	/**
	 * Each run recomputes the time, invalidates, reposts itself for just after the next second
	 * boundary and notifies the listener. The stopped check covers a run that executes after
	 * stopRefresh.
	 */
	private final Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			if (!stopped) {
				updateTime();
				invalidate();
				postDelayed(tickRunnable, 1000L - milliseconds);
				if (listener != null) {
					listener.onRefresh();
				}
			}
		}

	};

	public ClockView(Context context) {
		this(context, null);
	}

	public ClockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Sets defaults and calls startRefresh last, because startRefresh reads calendar through
	 * updateTime and posts the first tick; calendar, sweepBounds and the paints must exist first.
	 * Theme images are not requested here; onSizeChanged does that once a size is known.
	 */
	public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		tipTextSize = getResources().getDimensionPixelSize(R.dimen.dimen_14sp);
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(0x33ffffff);

		use24Hour = false;

		sweepAngle = -90F;

		hourAnim = new AnimatedFloat();
		minuteAnim = new AnimatedFloat();
		secondAnim = new AnimatedFloat();

		stopped = true;

		tipOffset = 0f;
		tipSpeed = 0f;
		tipLoops = 0;
		scrollingTip = false;

		tipCenterColor = 0xff6f7f9b;
		tipEdgeColor = 0xffffffff;
		hourPivotX = 0.5f;
		hourPivotY = 0.5f;
		minutePivotX = 0.5f;
		minutePivotY = 0.5f;
		secondPivotX = 0.5f;
		secondPivotY = 0.5f;

		tipWidth = getResources().getDimensionPixelSize(R.dimen.dimen_120dp);

		// Replaces the white edge color set above with the same translucent white as both paints,
		// so the gradient fades into the plain text color at its ends.
		tipEdgeColor = 0x33ffffff;

		scrollPaint = new TextPaint();
		scrollPaint.setAntiAlias(true);
		scrollPaint.setColor(0x33ffffff);

		paint = new Paint();
		paint.setAntiAlias(true);

		overlayBounds = new RectF();

		flipMatrix = new Matrix();
		camera = new Camera();
		calendar = Calendar.getInstance();
		// Seeds the stored weekday so loadTheme requests the matching image.
		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		sweepBounds = new RectF();
		startRefresh();
	}

	/**
	 * Draws one digit image and returns the x for the next. Without a style bean the digit is
	 * centered half its width right of anchorX and the return adds the other half: anchor 100 and
	 * width 40 draw at 120 and return 140. With a bean, the position comes from fractions of the
	 * dial image, mapped into view coordinates by centering the dial at (centerX/2, centerY/2):
	 * dial 400 wide, view 600, positionX 0.25 gives 100 - (200 - 300) = 200. A bean therefore
	 * needs a loaded dial. A null or non-bitmap digit returns anchorX unchanged.
	 */
	private float drawDigitWithFilter(Canvas canvas, Drawable digit, ColorFilterBean filterBean, float anchorX,
									  float anchorY, float centerX, float centerY) {
		if (digit != null && digit instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) digit).getBitmap();

			if (filterBean == null) {
				anchorX = anchorX + digit.getIntrinsicWidth() / 2;
			} else {
				anchorX = dial.getIntrinsicWidth() * filterBean.positionX
						- (dial.getIntrinsicWidth() / 2 - centerX / 2.0f);
				anchorY = dial.getIntrinsicHeight() * filterBean.positionY
						- (dial.getIntrinsicHeight() / 2 - centerY / 2.0f);
			}
			canvas.save();
			canvas.translate(anchorX, anchorY);
			ColorFilter filter = null;
			if (filterBean != null) {
				filter = filterBean.creatColorFilter();
			}
			// The filter, or null without a bean, stays on the shared paint after this draw until
			// something resets or replaces it.
			paint.setColorFilter(filter);
			canvas.drawBitmap(bitmap, null, digit.getBounds(), paint);
			canvas.restore();

			anchorX = anchorX + digit.getIntrinsicWidth() / 2f;

		}
		return anchorX;
	}

	/**
	 * Places the image as drawDigitWithFilter does but draws only on even seconds, so the
	 * separator blinks every other second. The returned x advances either way, which keeps the
	 * minute digits still while the separator is hidden. seconds is the whole-second value from
	 * drawFace.
	 */
	private float drawBlinkingDigit(Canvas canvas, Drawable digit, ColorFilterBean filterBean, float anchorX,
									float anchorY, float centerX, float centerY, int seconds) {
		if (digit != null && digit instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) digit).getBitmap();
			if (filterBean == null) {
				anchorX = anchorX + digit.getIntrinsicWidth() / 2;
			} else {
				anchorX = dial.getIntrinsicWidth() * filterBean.positionX
						- (dial.getIntrinsicWidth() / 2 - centerX / 2.0f);
				anchorY = dial.getIntrinsicHeight() * filterBean.positionY
						- (dial.getIntrinsicHeight() / 2 - centerY / 2.0f);
			}

			if (seconds % 2 == 0) {
				canvas.save();
				canvas.translate(anchorX, anchorY);
				ColorFilter filter = null;
				if (filterBean != null) {
					filter = filterBean.creatColorFilter();
				}
				paint.setColorFilter(filter);
				canvas.drawBitmap(bitmap, null, digit.getBounds(), paint);
				canvas.restore();
			}
			anchorX = anchorX + digit.getIntrinsicWidth() / 2f;
		}
		return anchorX;
	}

	/**
	 * Sums each character's width rounded up: widths 7.2 and 7.9 give 8 + 8 = 16, never less than
	 * the float total. Null or empty text gives 0.
	 */
	private static int measureTextWidth(Paint paint, String text) {
		int length = 0;
		if ((text != null) && (text.length() > 0)) {
			int len = text.length();
			float[] widths = new float[len];
			paint.getTextWidths(text, widths);
			for (int j = 0; j < len; j++) {
				length += (int) Math.ceil(widths[j]);
			}
		}

		return length;
	}

	/**
	 * Starts one asynchronous request for digit slot type: 0 to 9 use picNum0 to picNum9, 10 uses
	 * picColon, and any other value requests nothing. It always returns null; the image reaches
	 * digits[type] through the callback, sized to the view divided by hour1.scale. The callback
	 * drops the image if theme changed since the request or digits was cleared meanwhile.
	 */
	private Drawable loadDigit(final int type, final String themeName) {
		switch (type) {
			case 0:
				RequestStarter.with(this).load(new ThemePicKey(themeName, ThemeManager.getInstance().getClockViewBean().picNum0)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().hour1.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().hour1.scale)) {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && theme.equals(themeName)) {
							// Centered bounds let the draw helpers translate to the digit's center
							// and draw.
							resource.setBounds(-resource.getIntrinsicWidth() / 2, -resource.getIntrinsicHeight() / 2, resource.getIntrinsicWidth() / 2, resource.getIntrinsicHeight() / 2);
							if (digits != null)
								digits[0] = resource;
						}
					}
				});
				break;
			case 1:
				RequestStarter.with(this).load(new ThemePicKey(themeName, ThemeManager.getInstance().getClockViewBean().picNum1)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().hour1.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().hour1.scale)) {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && theme.equals(themeName)) {
							resource.setBounds(-resource.getIntrinsicWidth() / 2, -resource.getIntrinsicHeight() / 2, resource.getIntrinsicWidth() / 2, resource.getIntrinsicHeight() / 2);
							if (digits != null)
								digits[1] = resource;
						}
					}
				});

				break;
			case 2:
				RequestStarter.with(this).load(new ThemePicKey(themeName, ThemeManager.getInstance().getClockViewBean().picNum2)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().hour1.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().hour1.scale)) {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && theme.equals(themeName)) {
							resource.setBounds(-resource.getIntrinsicWidth() / 2, -resource.getIntrinsicHeight() / 2, resource.getIntrinsicWidth() / 2, resource.getIntrinsicHeight() / 2);
							if (digits != null)
								digits[2] = resource;
						}
					}
				});
				break;
			case 3:
				RequestStarter.with(this).load(new ThemePicKey(themeName, ThemeManager.getInstance().getClockViewBean().picNum3)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().hour1.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().hour1.scale)) {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && theme.equals(themeName)) {
							resource.setBounds(-resource.getIntrinsicWidth() / 2, -resource.getIntrinsicHeight() / 2, resource.getIntrinsicWidth() / 2, resource.getIntrinsicHeight() / 2);
							if (digits != null)
								digits[3] = resource;
						}
					}
				});
				break;
			case 4:
				RequestStarter.with(this).load(new ThemePicKey(themeName, ThemeManager.getInstance().getClockViewBean().picNum4)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().hour1.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().hour1.scale)) {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && theme.equals(themeName)) {
							resource.setBounds(-resource.getIntrinsicWidth() / 2, -resource.getIntrinsicHeight() / 2, resource.getIntrinsicWidth() / 2, resource.getIntrinsicHeight() / 2);
							if (digits != null)
								digits[4] = resource;
						}
					}
				});
				break;
			case 5:
				RequestStarter.with(this).load(new ThemePicKey(themeName, ThemeManager.getInstance().getClockViewBean().picNum5)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().hour1.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().hour1.scale)) {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && theme.equals(themeName)) {
							resource.setBounds(-resource.getIntrinsicWidth() / 2, -resource.getIntrinsicHeight() / 2, resource.getIntrinsicWidth() / 2, resource.getIntrinsicHeight() / 2);
							if (digits != null)
								digits[5] = resource;
						}
					}
				});
				break;
			case 6:
				RequestStarter.with(this).load(new ThemePicKey(themeName, ThemeManager.getInstance().getClockViewBean().picNum6)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().hour1.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().hour1.scale)) {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && theme.equals(themeName)) {
							resource.setBounds(-resource.getIntrinsicWidth() / 2, -resource.getIntrinsicHeight() / 2, resource.getIntrinsicWidth() / 2, resource.getIntrinsicHeight() / 2);
							if (digits != null)
								digits[6] = resource;
						}
					}
				});
				break;
			case 7:
				RequestStarter.with(this).load(new ThemePicKey(themeName, ThemeManager.getInstance().getClockViewBean().picNum7)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().hour1.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().hour1.scale)) {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && theme.equals(themeName)) {
							resource.setBounds(-resource.getIntrinsicWidth() / 2, -resource.getIntrinsicHeight() / 2, resource.getIntrinsicWidth() / 2, resource.getIntrinsicHeight() / 2);
							if (digits != null)
								digits[7] = resource;
						}
					}
				});
				break;
			case 8:
				RequestStarter.with(this).load(new ThemePicKey(themeName, ThemeManager.getInstance().getClockViewBean().picNum8)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().hour1.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().hour1.scale)) {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && theme.equals(themeName)) {
							resource.setBounds(-resource.getIntrinsicWidth() / 2, -resource.getIntrinsicHeight() / 2, resource.getIntrinsicWidth() / 2, resource.getIntrinsicHeight() / 2);
							if (digits != null)
								digits[8] = resource;
						}
					}
				});
				break;
			case 9:
				RequestStarter.with(this).load(new ThemePicKey(themeName, ThemeManager.getInstance().getClockViewBean().picNum9)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().hour1.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().hour1.scale)) {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && theme.equals(themeName)) {
							resource.setBounds(-resource.getIntrinsicWidth() / 2, -resource.getIntrinsicHeight() / 2, resource.getIntrinsicWidth() / 2, resource.getIntrinsicHeight() / 2);
							if (digits != null)
								digits[9] = resource;
						}
					}
				});
				break;
			case 10:
				// Separator image for slot 10, drawn by drawBlinkingDigit.
				RequestStarter.with(this).load(new ThemePicKey(themeName, ThemeManager.getInstance().getClockViewBean().picColon)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().hour1.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().hour1.scale)) {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && theme.equals(themeName)) {
							resource.setBounds(-resource.getIntrinsicWidth() / 2, -resource.getIntrinsicHeight() / 2, resource.getIntrinsicWidth() / 2, resource.getIntrinsicHeight() / 2);
							if (digits != null)
								digits[10] = resource;
						}
					}
				});

				break;
			default:
				break;
		}
		return null;
	}

	/**
	 * Attaching and detaching leave ticking alone; startRefresh and stopRefresh start and stop it.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	/**
	 * Each multiplier runs from 0 to 1 over a base duration scaled by that hand's share of a full
	 * turn: at 3 hours the hour hand takes 3 / 12 × 1000 = 250 ms, and at 45 minutes the minute
	 * hand takes 45 / 60 × 1500 = 1125 ms.
	 */
	private void startHandAnimations() {
		animateHand(hourAnim, 1000L, hours / 12f);
		animateHand(minuteAnim, 1500L, minutes / 60f);
		animateHand(secondAnim, 2000L, seconds / 60f);
	}

	/**
	 * Translates to the center and back instead of saving the canvas, so the center image's
	 * centered bounds land on (cx, cy).
	 */
	private void drawCenter(Canvas canvas, float cx, float cy) {
		if (center != null) {
			canvas.translate(cx, cy);
			center.draw(canvas);
			canvas.translate(-cx, -cy);
		}

	}

	/**
	 * Uses the whole seconds drawFace passes, so the hand jumps once a second: 15 s at multiplier
	 * 1 rotates 15 × 6 = 90 degrees about the pivot.
	 */
	private void drawSecondHand(Canvas canvas, float w, float h, float seconds) {
		if (secondHand != null) {
			this.seconds = seconds;
			float rotation = this.seconds * secondAnim.value * 6f;
			canvas.save();
			canvas.translate((int) (secondPivotX * w), (int) (secondPivotY * h));
			canvas.rotate(rotation);
			secondHand.draw(canvas);
			canvas.restore();
		}

	}

	private void drawMinuteHand(Canvas canvas, float w, float h, long seconds, long minutes, long milliseconds) {
		if (minuteHand != null) {
			// Fractional minutes from whole minutes, seconds and milliseconds: 30 min 30 s 0 ms
			// gives 1830000 / 60000.01 ≈ 30.5, which rotates 30.5 / 60 × 360 ≈ 183 degrees.
			this.minutes = (float) (60000 * minutes + 1000 * seconds + milliseconds) / 60000.01f;
			canvas.save();
			canvas.translate(minutePivotX * w, minutePivotY * h);
			canvas.rotate(this.minutes * minuteAnim.value / 60f * 360f);
			minuteHand.draw(canvas);
			canvas.restore();
		}
	}

	private void drawHourHand(Canvas canvas, float w, float h, long seconds, long minutes, long hours,
							  long milliseconds) {
		if (hourHand != null) {
			// Hours come from Calendar.HOUR, 0 to 11: 3:30:00.000 gives 3.5, and 3.5 / 12 × 360 =
			// 105 degrees.
			this.hours = (float) (3600000 * hours + 60000 * minutes + 1000 * seconds + milliseconds) / 3600000f;
			canvas.save();
			canvas.translate((int) (hourPivotX * w), (int) (hourPivotY * h));
			canvas.rotate(this.hours * hourAnim.value / 12f * 360f);
			hourHand.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Translates to the view center, draws the cover centered there and translates back.
	 */
	private void drawCover(Canvas canvas, int w, int h) {
		if (cover != null) {
			canvas.translate(w / 2f, h / 2f);
			cover.draw(canvas);
			canvas.translate(-w / 2, -h / 2);
		}
	}

	/**
	 * Requests the weekday image only when none is held or the weekday changed; the request is
	 * asynchronous, so the old image keeps drawing until the new one arrives. With a bean,
	 * drawAnchoredBitmapH recomputes the position from the dial, so the anchor arguments passed
	 * here do not decide placement. A theme without week clears the image.
	 */
	private void drawDate(Canvas canvas, int w, int h, String theme, int dayOfWeek) {
		if (ThemeManager.getInstance().getClockViewBean(theme).week != null) {
			if (this.dateDrawable == null || this.dayOfWeek != dayOfWeek) {
				this.dayOfWeek = dayOfWeek;
				loadDateDrawable(dayOfWeek, theme);
			}
			drawAnchoredBitmapH(canvas, this.dateDrawable, ThemeManager.getInstance().getClockViewBean(theme).week,
					w * ThemeManager.getInstance().getClockViewBean(theme).week.positionX, h * ThemeManager.getInstance().getClockViewBean(theme).week.positionY, w, h);
		} else {
			this.dateDrawable = null;
		}
	}

	/**
	 * Without digit images or hour1 it draws only the AM/PM image, and only in 12-hour mode with
	 * an ampm entry. Otherwise it draws two hour digits from HOUR_OF_DAY, the blinking separator
	 * and two minute digits, in 24-hour form whatever use24Hour holds.
	 */
	private void drawDigits(Canvas canvas, int w, int h, String theme, int seconds, int minutes, int hours) {
		if (digits == null || ThemeManager.getInstance().getClockViewBean(theme).hour1 == null) {
			if (!use24Hour && ThemeManager.getInstance().getClockViewBean(theme).ampm != null)
				drawAnchoredBitmap(canvas,
						calendar.get(Calendar.AM_PM) == Calendar.AM ? amIndicator : pmIndicator, ThemeManager.getInstance().getClockViewBean(theme).ampm, w * ThemeManager.getInstance().getClockViewBean(theme).ampm.positionX, h
								* ThemeManager.getInstance().getClockViewBean(theme).ampm.positionY, w, h);
		} else {
			int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			ColorFilterBean filterBean = ThemeManager.getInstance().getClockViewBean(theme).hour1;
			// All digits share one baseline; each call returns the x position for the next digit
			float anchorY = h * filterBean.positionY;
			// Digit values index the array directly: hour 14 draws digits[1] then digits[4];
			// minute 07 draws digits[0] then digits[7].
			float anchorX = drawDigitWithFilter(canvas, digits[currentHour / 10], ThemeManager.getInstance().getClockViewBean(theme).hour1, w * filterBean.positionX, anchorY, w, h);
			anchorX = drawDigitWithFilter(canvas, digits[currentHour % 10], ThemeManager.getInstance().getClockViewBean(theme).hour2, anchorX, anchorY, w, h);
			anchorX = drawBlinkingDigit(canvas, digits[10], ThemeManager.getInstance().getClockViewBean(theme).colon, anchorX, anchorY, w, h, seconds);
			anchorX = drawDigitWithFilter(canvas, digits[minutes / 10], ThemeManager.getInstance().getClockViewBean(theme).minute1, anchorX, anchorY, w, h);
			drawDigitWithFilter(canvas, digits[minutes % 10], ThemeManager.getInstance().getClockViewBean(theme).minute2, anchorX, anchorY, w, h);

			// hours is Calendar.HOUR (0 to 11) and currentHour is HOUR_OF_DAY (0 to 23), so they
			// match only from midnight to 11:59, and this branch shows the AM image only then.
			if (hours == currentHour) {
				drawAnchoredBitmap(canvas,
						calendar.get(Calendar.AM_PM) == Calendar.AM ? amIndicator : pmIndicator, ThemeManager.getInstance().getClockViewBean(theme).ampm, 0, 0, w, h);
			}
		}
	}

	/**
	 * Places a bitmap as drawDigitWithFilter does, with the same dial-relative mapping when a bean
	 * is given, but returns nothing and sets no color filter of its own.
	 */
	private void drawAnchoredBitmap(Canvas canvas, Drawable sticker, ItemStyleBean stickerBean, float anchorX,
									float anchorY, float centerX, float centerY) {
		if (sticker != null && sticker instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) sticker).getBitmap();
			if (stickerBean == null) {
				anchorX = anchorX + sticker.getIntrinsicWidth() / 2;
			} else {
				anchorX = dial.getIntrinsicWidth() * stickerBean.positionX
						- (dial.getIntrinsicWidth() / 2 - centerX / 2.0f);
				anchorY = dial.getIntrinsicHeight() * stickerBean.positionY
						- (dial.getIntrinsicHeight() / 2 - centerY / 2.0f);
			}

			canvas.save();
			canvas.translate(anchorX, anchorY);
			canvas.drawBitmap(bitmap, null, sticker.getBounds(), paint);
			canvas.restore();

		}
	}

	/**
	 * Same placement as drawAnchoredBitmap for a TextStyleBean; drawDate uses it for the weekday
	 * image.
	 */
	private void drawAnchoredBitmapH(Canvas canvas, Drawable sticker, TextStyleBean stickerBean, float anchorX,
									 float anchorY, float centerX, float centerY) {
		if (sticker != null && sticker instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) sticker).getBitmap();
			if (stickerBean == null) {
				anchorX = anchorX + sticker.getIntrinsicWidth() / 2;
			} else {
				anchorX = dial.getIntrinsicWidth() * stickerBean.positionX
						- (dial.getIntrinsicWidth() / 2 - centerX / 2.0f);
				anchorY = dial.getIntrinsicHeight() * stickerBean.positionY
						- (dial.getIntrinsicHeight() / 2 - centerY / 2.0f);
			}

			canvas.save();
			canvas.translate(anchorX, anchorY);

			canvas.drawBitmap(bitmap, null, sticker.getBounds(), paint);

			canvas.restore();

		}
	}

	/**
	 * Holds a multiplier on one hand's angle; it starts at 1 so hands show the true time before
	 * any animation runs.
	 */
	class AnimatedFloat {
		float value;

		private AnimatedFloat() {
			value = 1.0f;
		}

	}

	/**
	 * Each call builds and starts a fresh animator; the duration is the base times value, so a
	 * value of 0 gives a zero-length run. Every frame writes the multiplier and invalidates.
	 */
	private void animateHand(final AnimatedFloat anim, long duration, float value) {
		ValueAnimator va = ValueAnimator.ofFloat(0, 1);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				anim.value = (Float) animation.getAnimatedValue();
				invalidate();
			}

		});

		va.setDuration((long) (duration * value));
		va.start();
	}

	/**
	 * Starts requests for every image the theme names: dial, hands, second mask, center, AM and
	 * PM, weekday, gears, cover and digits. Sizes come from width and height, so onSizeChanged
	 * must have run. An exception thrown while starting them is printed and swallowed, and
	 * requests already started stay in flight.
	 */
	private void loadTheme(final String theme) {
		try {
			RequestStarter.with(this).load(new ThemePicKey(theme, ThemeManager.getInstance().getClockViewBean().picBg)).centerInside().priority(Priority.IMMEDIATE).override(width, height).into(new SimpleTarget<Drawable>() {
				@Override
				public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
					// Drops a dial that belongs to a theme no longer current.
					if (resource != null && ClockView.this.theme.equals(theme)) {
						dial = resource;
						int w = dial.getIntrinsicWidth() / 2;
						int h = dial.getIntrinsicHeight() / 2;
						dial.setBounds(-w, -h, w, h);
					}

				}
			});
			if (ThemeManager.getInstance().getClockViewBean().nidles != null)
				loadHands(theme);

			if (ThemeManager.getInstance().getClockViewBean().picSecondCircle != null) {
				RequestStarter.with(this).load(new ThemePicKey(theme, ThemeManager.getInstance().getClockViewBean().picSecondCircle)).centerInside().priority(Priority.IMMEDIATE).override(width, height).into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && ClockView.this.theme.equals(theme)) {
							int w = resource.getIntrinsicWidth() / 2;
							int h = resource.getIntrinsicHeight() / 2;
							sweepMask = resource;
							sweepMask.setBounds(-w, -h, w, h);
						}
					}
				});

			}

			if (ThemeManager.getInstance().getClockViewBean().center != null)
				RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, ThemeManager.getInstance().getClockViewBean().center.picPoint)).centerInside().priority(Priority.IMMEDIATE).override((int) (width / ThemeManager.getInstance().getClockViewBean().center.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().center.scale)).into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && ClockView.this.theme.equals(theme)) {
							int w = resource.getIntrinsicWidth() / 2;
							int h = resource.getIntrinsicHeight() / 2;
							center = resource;
							center.setBounds(-w, -h, w, h);
						}
					}
				});

			if (ThemeManager.getInstance().getClockViewBean().ampm != null) {

				RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, ThemeManager.getInstance().getClockViewBean().ampm.picAm)).centerInside().priority(Priority.IMMEDIATE).override((int) (width / ThemeManager.getInstance().getClockViewBean().ampm.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().ampm.scale)).into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && ClockView.this.theme.equals(theme)) {
							int w = resource.getIntrinsicWidth() / 2;
							int h = resource.getIntrinsicHeight() / 2;
							amIndicator = resource;
							amIndicator.setBounds(-w, -h, w, h);
						}
					}
				});
				RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, ThemeManager.getInstance().getClockViewBean().ampm.picPm)).centerInside().priority(Priority.IMMEDIATE).override((int) (width / ThemeManager.getInstance().getClockViewBean().ampm.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().ampm.scale)).into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && ClockView.this.theme.equals(theme)) {
							int w = resource.getIntrinsicWidth() / 2;
							int h = resource.getIntrinsicHeight() / 2;
							pmIndicator = resource;
							pmIndicator.setBounds(-w, -h, w, h);
						}
					}
				});

			}

			if (ThemeManager.getInstance().getClockViewBean().week != null)
				loadDateDrawable(dayOfWeek, theme);

			// Replaced before the gear requests so items from an earlier load are gone; each gear
			// joins when its image arrives, so draw order follows arrival order.
			rotatingItems = new ArrayList<RotatingItem>();

			if (ThemeManager.getInstance().getClockViewBean().gears != null && !ThemeManager.getInstance().getClockViewBean().gears.isEmpty()) {
				for (final PointBean pointBean : ThemeManager.getInstance().getClockViewBean().gears) {
					RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, pointBean.picGear)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / pointBean.scale), (int) (height / pointBean.scale)) {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							if (resource != null && ClockView.this.theme.equals(theme)) {
								int w = resource.getIntrinsicWidth() / 2;
								int h = resource.getIntrinsicHeight() / 2;
								resource.setBounds(-w, -h, w, h);
								rotatingItems.add(new RotatingItem(pointBean.pointX, pointBean.pointY, pointBean.speed, resource, pointBean.animType));
							}
						}
					});
				}
			}

			// This callback takes what arrives without a theme check, and a null resource clears
			// the cover.
			RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, ThemeManager.getInstance().getClockViewBean().picCover)).centerInside().priority(Priority.IMMEDIATE).override(width, height).into(new SimpleTarget<Drawable>() {
				@Override
				public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
					cover = resource;
					if (cover != null) {
						int w = cover.getIntrinsicWidth() / 2;
						int h = cover.getIntrinsicHeight() / 2;
						cover.setBounds(-w, -h, w, h);
					}
				}
			});
			// Ten digit images plus the separator
			if (digits == null && ThemeManager.getInstance().getClockViewBean().hour1 != null) {
				// Allocated only when absent, so a call while digits exists requests no new digit
				// images; loadAnim sets digits to null so the next load requests a full set.
				digits = new Drawable[11];
				for (int i = 0; i < 11; i++) {
					loadDigit(i, theme);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Reveals the sweep mask up to the current second by cutting an arc out of it
	private boolean drawSweepOverlay(Canvas canvas, float w, float h, boolean partialRefresh, long seconds,
									 long milliseconds) {
		if (sweepMask != null) {
			paint.reset();
			sweepBounds.set(sweepMask.getBounds());
			canvas.translate(0.5f * w, 0.5f * h);
			// The layer limits the SRC_OUT composite to the mask's bounds: the white arc goes in
			// first, then the mask bitmap keeps pixels only where the arc is not.
			canvas.saveLayer(sweepBounds, paint, Canvas.ALL_SAVE_FLAG);
			this.seconds = (1000 * seconds + milliseconds) / 1000f;
			// Seconds become degrees: 15.5 s gives 93.
			float sweep = this.seconds * secondAnim.value * 6f;
			// Before second 59, or once the animator reaches 270, the trailing edge snaps back to
			// 12 o'clock.
			if (this.seconds < 59f || sweepAngle == 270F)
				sweepAngle = -90f;
			// Keeps the trailing edge from passing the second position: sweep 93 limits sweepAngle
			// to 3.
			if (90 + sweepAngle > sweep)
				sweepAngle = sweep - 90;
			paint.setColor(0xffffffff);
			// The arc starts at the second position, Canvas angle 360 + sweepAngle + sweep, and
			// runs sweepEnd degrees. At sweepAngle -90 and sweep 93 it starts at 363 (3 degrees)
			// and runs 267 degrees round to 12 o'clock, covering the part not yet swept, so the
			// mask shows from 12 o'clock to the second position.
			float sweepEnd = 270f - sweepAngle - sweep;
			// Keeps the arc a hair short of a full turn when the sum lands exactly on -360.
			if (sweepEnd == -360F)
				sweepEnd = -359.99F;
			canvas.drawArc(sweepBounds, 360f + sweepAngle + sweep, sweepEnd, true, paint);

			paint.setXfermode(srcOutMode);
			canvas.drawBitmap(((BitmapDrawable) sweepMask).getBitmap(), null, sweepMask.getBounds(), paint);
			paint.setXfermode(null);
			canvas.restore();
			canvas.translate(-((int) (0.5f * w)), -((int) (0.5f * h)));
			// A drawn mask asks onDraw for continuous redraws so the sweep moves smoothly between
			// ticks.
			partialRefresh = true;
		}

		return partialRefresh;
	}

	private RectF sweepBounds;

	/**
	 * Draws the whole face and returns whether the next frame must be redrawn. Nothing is drawn
	 * until the dial image exists, and a theme without a clock bean returns false. The time fields
	 * are read before the calendar is reset to now, so the frame shows the instant from the
	 * previous set, and hours are 12-hour values from Calendar.HOUR.
	 */
	private boolean drawFace(Canvas canvas, int w, int h, String theme) {
		boolean partialRefresh = false;

		if (ThemeManager.getInstance().getClockViewBean(theme) == null)
			return partialRefresh;
		int seconds = calendar.get(Calendar.SECOND);
		int minutes = calendar.get(Calendar.MINUTE);
		int hours = calendar.get(Calendar.HOUR);
		int milliseconds = calendar.get(Calendar.MILLISECOND);

		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// setTimeInMillis keeps the zone updateTime set, so later reads stay in that zone.
		calendar.setTimeInMillis(System.currentTimeMillis());
		if (dial != null) {
			canvas.translate(w * 0.5f, h * 0.5f);
			dial.draw(canvas);
			canvas.translate(w * -0.5f, h * -0.5f);
			boolean handFlg = false;
			boolean coverFlg = false;
			boolean secondFlg = false;
			boolean minuteFlg = false;
			// Items listed here are drawn below the digits; the others are drawn on top further down
			ArrayList<String> nidleItems = ThemeManager.getInstance().getClockViewBean(theme).drawList;
			// Each of the four names sets a flag so the fallback draws below skip an item already
			// drawn here; unknown names are ignored.
			if (nidleItems != null) {
				for (int i = 0; i < nidleItems.size(); i++)
					if (nidleItems.get(i).equals("NIDLE_HR")) {
						handFlg = true;
						drawHourHand(canvas, w, h, seconds, minutes, hours, milliseconds);
					} else if (nidleItems.get(i).equals("NIDLE_COVER")) {
						coverFlg = true;
						drawCover(canvas, w, h);
					} else if (nidleItems.get(i).equals("NIDLE_MIN")) {
						minuteFlg = true;
						drawMinuteHand(canvas, w, h, seconds, minutes, milliseconds);
					} else if (nidleItems.get(i).equals("NIDLE_SEC")) {
						secondFlg = true;
						drawSecondHand(canvas, w, h, seconds);
					}
			}

			// Rotating items return true whenever any exist, and the result passes through
			// drawSweepOverlay, which can only turn it on.
			partialRefresh = drawRotatingItems(canvas, w, h);
			drawDigits(canvas, w, h, theme, seconds, minutes, hours);
			drawDate(canvas, w, h, theme, dayOfWeek);
			if (!coverFlg)
				drawCover(canvas, w, h);

			partialRefresh = drawSweepOverlay(canvas, w, h, partialRefresh, seconds, milliseconds);
			if (!handFlg)
				drawHourHand(canvas, w, h, seconds, minutes, hours, milliseconds);
			if (!minuteFlg)
				drawMinuteHand(canvas, w, h, seconds, minutes, milliseconds);
			if (!secondFlg)
				drawSecondHand(canvas, w, h, seconds);
			drawCenter(canvas, w * .5f, h * .5f);
			if (tip != null && !tip.isEmpty()) {
				textPaint.setTypeface(Typeface.DEFAULT);
				textPaint.setTextSize(tipTextSize);
				textPaint.setTextAlign(Paint.Align.CENTER);
				// The tip box is tipWidth wide and centered, its top 16 dp above three quarters of
				// the view height.
				float x = getWidth() / 2 - tipWidth / 2;
				float y = getHeight() / 4 * 3 - DensityUtil.dp2px(16f);
				if (scrollingTip && tipLoops > 0) {
					if (scrollPaint.getShader() == null) {
						scrollPaint.setShader(tipGradient);
					}
					// A loop ends when the offset reaches twice the text width: at density 2 the
					// speed is 4 px per frame, so a 100 px text loops every 50 frames. The
					// gradient moves by twice the offset.
					tipOffset += tipSpeed;
					if (tipOffset >= measureTextWidth(textPaint, tip) * 2) {
						tipLoops--;
						tipOffset = 0f;
					}
					if (tipMatrix != null && tipGradient != null) {
						tipMatrix.setTranslate(2 * tipOffset, 0);
						tipGradient.setLocalMatrix(tipMatrix);
					}
					partialRefresh = true;
				} else {
					// Once loops run out the shader comes off and the tip shows in scrollPaint's
					// flat color.
					scrollPaint.setShader(null);
				}
				canvas.translate(x, y);
				tipLayout.draw(canvas);
				canvas.translate(-x, -y);
				textPaint.setTextAlign(Paint.Align.LEFT);
			}
		}
		return partialRefresh;
	}

	/**
	 * Maps a Calendar weekday constant to that day's week image and starts its request, sized to
	 * the view divided by week.scale; other values request nothing. It always returns null and
	 * sets dateDrawable from the callback when the theme is unchanged. Exceptions while starting
	 * the request are printed and swallowed.
	 */
	private Drawable loadDateDrawable(int dayOfWeek, final String theme) {
		try {
			switch (dayOfWeek) {
				case Calendar.SUNDAY:
					RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, ThemeManager.getInstance().getClockViewBean().week.picSunday)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().week.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().week.scale)) {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							if (resource != null && ClockView.this.theme.equals(theme)) {
								int w = resource.getIntrinsicWidth() / 2;
								int h = resource.getIntrinsicHeight() / 2;
								resource.setBounds(-w, -h, w, h);
								dateDrawable = resource;
							}

						}
					});
					break;
				case Calendar.MONDAY:
					RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, ThemeManager.getInstance().getClockViewBean().week.picMonday)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().week.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().week.scale)) {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							if (resource != null && ClockView.this.theme.equals(theme)) {
								int w = resource.getIntrinsicWidth() / 2;
								int h = resource.getIntrinsicHeight() / 2;
								resource.setBounds(-w, -h, w, h);
								dateDrawable = resource;
							}

						}
					});
					break;
				case Calendar.TUESDAY:
					RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, ThemeManager.getInstance().getClockViewBean().week.picTuesday)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().week.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().week.scale)) {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							if (resource != null && ClockView.this.theme.equals(theme)) {
								int w = resource.getIntrinsicWidth() / 2;
								int h = resource.getIntrinsicHeight() / 2;
								resource.setBounds(-w, -h, w, h);
								dateDrawable = resource;
							}

						}
					});
					break;
				case Calendar.WEDNESDAY:
					RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, ThemeManager.getInstance().getClockViewBean().week.picWednesday)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().week.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().week.scale)) {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							if (resource != null && ClockView.this.theme.equals(theme)) {
								int w = resource.getIntrinsicWidth() / 2;
								int h = resource.getIntrinsicHeight() / 2;
								resource.setBounds(-w, -h, w, h);
								dateDrawable = resource;
							}

						}
					});
					break;
				case Calendar.THURSDAY:
					RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, ThemeManager.getInstance().getClockViewBean().week.picThursday)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().week.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().week.scale)) {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							if (resource != null && ClockView.this.theme.equals(theme)) {
								int w = resource.getIntrinsicWidth() / 2;
								int h = resource.getIntrinsicHeight() / 2;
								resource.setBounds(-w, -h, w, h);
								dateDrawable = resource;
							}

						}
					});
					break;
				case Calendar.FRIDAY:
					RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, ThemeManager.getInstance().getClockViewBean().week.picFriday)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().week.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().week.scale)) {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							if (resource != null && ClockView.this.theme.equals(theme)) {
								int w = resource.getIntrinsicWidth() / 2;
								int h = resource.getIntrinsicHeight() / 2;
								resource.setBounds(-w, -h, w, h);
								dateDrawable = resource;
							}

						}
					});
					break;
				case Calendar.SATURDAY:
					RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, ThemeManager.getInstance().getClockViewBean().week.picSaturday)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / ThemeManager.getInstance().getClockViewBean().week.scale), (int) (height / ThemeManager.getInstance().getClockViewBean().week.scale)) {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							if (resource != null && ClockView.this.theme.equals(theme)) {
								int w = resource.getIntrinsicWidth() / 2;
								int h = resource.getIntrinsicHeight() / 2;
								resource.setBounds(-w, -h, w, h);
								dateDrawable = resource;
							}

						}
					});
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Recomputes the fractional hand values from the current instant: 3:20:15.500 gives seconds
	 * 15.5, minutes 20.258 and hours 3.338. Setting the zone after the instant keeps the instant
	 * and recomputes the fields in that zone.
	 */
	private void updateTime() {
		calendar.setTimeInMillis(System.currentTimeMillis());
		if (timeZoneId != null)
			calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		int hour = calendar.get(use24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		int minute = calendar.get(Calendar.MINUTE);
		seconds = calendar.get(Calendar.SECOND);
		milliseconds = calendar.get(Calendar.MILLISECOND);
		seconds = (1000 * seconds + milliseconds) / 1000f;
		minutes = minute + seconds / 60f;
		hours = hour + minutes / 60f;

		// Fires when the update falls within second 59; the tick lands just after each second
		// starts. It then moves the trailing edge from -90 to 270 over the rest of the
		// second, so the revealed arc shrinks back to nothing before the minute rolls over.
		if ((int) seconds == 59) {
			ValueAnimator va = ValueAnimator.ofFloat(-90f, 270f);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					sweepAngle = (Float) animation.getAnimatedValue();
				}
			});
			// Ends the trailing edge's run at the minute boundary: at 59.030 s it runs 970 ms.
			va.setDuration(1000 - milliseconds);
			va.start();
		}
	}

	/**
	 * type 0, 1 and 2 select the hour, minute and second hand. The pivot fractions are set at
	 * once, while the images arrive later.
	 */
	private void loadHands(final String theme) {
		// Entries of any other type are ignored. A later entry of the same type replaces the
		// pivot, and whichever image for that hand arrives last is kept.
		for (final PositionBean pb : ThemeManager.getInstance().getClockViewBean().nidles) {
			if (pb.type == 0) {
				RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, pb.picNidle)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / pb.scale), (int) (height / pb.scale)) {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && ClockView.this.theme.equals(theme)) {
							int w = resource.getIntrinsicWidth() / 2;
							int h = resource.getIntrinsicHeight() / 2;
							hourHand = resource;
							hourHand.setBounds(-w, -h, w, h);
						}
					}
				});
				hourPivotX = pb.positionX;
				hourPivotY = pb.positionY;
			} else if (1 == pb.type) {
				RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, pb.picNidle)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / pb.scale), (int) (height / pb.scale)) {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && ClockView.this.theme.equals(theme)) {
							int w = resource.getIntrinsicWidth() / 2;
							int h = resource.getIntrinsicHeight() / 2;
							minuteHand = resource;
							minuteHand.setBounds(-w, -h, w, h);
						}
					}
				});
				minutePivotX = pb.positionX;
				minutePivotY = pb.positionY;
			} else if (2 == pb.type) {
				RequestStarter.with(ClockView.this).load(new ThemePicKey(theme, pb.picNidle)).centerInside().priority(Priority.IMMEDIATE).into(new SimpleTarget<Drawable>((int) (width / pb.scale), (int) (height / pb.scale)) {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource != null && ClockView.this.theme.equals(theme)) {
							int w = resource.getIntrinsicWidth() / 2;
							int h = resource.getIntrinsicHeight() / 2;
							secondHand = resource;
							secondHand.setBounds(-w, -h, w, h);
						}
					}
				});
				secondPivotX = pb.positionX;
				secondPivotY = pb.positionY;
			}
		}
	}

	/**
	 * Skips drawing until a calendar exists. The flip matrix is applied between a vertical scale
	 * of 2 and one of 0.5 about the center; with flipMatrix at identity the two scales cancel and
	 * the face is drawn unchanged.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (calendar == null) {
			return;
		}

		final int w = getWidth();
		final int h = getHeight();
		final int cx = w / 2;
		final int cy = h / 2;
		canvas.save();
		canvas.scale(1.0f, 2.0f, cx, cy);
		canvas.concat(flipMatrix);
		canvas.scale(1.0f, 0.5f, cx, cy);
		final boolean partialRefresh = drawFace(canvas, w, h, theme);
		canvas.restore();
		// Keeps redrawing every frame while running and something moves; otherwise the next tick's
		// invalidate drives the redraw.
		if (!stopped && partialRefresh) {
			invalidate();
		}
	}

	/**
	 * Records the size every image request depends on. When the lock preference
	 * "is_first_show_lock" is false the current theme loads at once; otherwise loadAnim plays the
	 * flip and loads it at the midpoint. Each size change starts a fresh load.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		if (!SharedPrefsProvider.getLockSP(getContext()).getBoolean("is_first_show_lock", false)) {
			theme = ThemeManager.getInstance().getTheme();
			loadTheme(theme);
		} else
			loadAnim();
	}

	public void setListener(ClockListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores the zone id and recomputes the time at once; a null id leaves the calendar's current
	 * zone in place.
	 */
	public void setTimeZone(String id) {
		this.timeZoneId = id;
		updateTime();
	}

	/**
	 * The flags are set before setTip because setTip builds the moving gradient only when
	 * scrollingTip is true. A non-empty tip scrolls for two loops; null or empty stops scrolling.
	 */
	public void setTips(String tips) {
		if (tips == null || tips.isEmpty()) {
			scrollingTip = false;
			tipLoops = 0;

			setTip(tips);
		} else {
			scrollingTip = true;
			tipLoops = 2;
			setTip(tips);

		}

	}

	/**
	 * Always refreshes theme, but restarts only from the stopped state: a fresh calendar, an
	 * immediate time update, the first tick posted, two new loops for a scrolling tip and a
	 * listener notice. updateTime reapplies timeZoneId to the fresh calendar.
	 */
	public void startRefresh() {
		theme = ThemeManager.getInstance().getTheme();
		if (stopped) {
			stopped = false;

			use24Hour = false;

			calendar = Calendar.getInstance();
			updateTime();
			post(tickRunnable);
			if (scrollingTip)
				tipLoops = 2;
			if (listener != null)
				listener.onRefresh();
		}
	}

	/**
	 * Removes a queued tick; stopped also blocks a run that happens anyway.
	 */
	public void stopRefresh() {
		if (!stopped) {
			stopped = true;
			removeCallbacks(tickRunnable);
		}
	}

	/**
	 * Rebuilds only when the text changes, so setting the same text again keeps the old layout and
	 * gradient. For a scrolling tip the gradient spans -w to 0, where w is the text width capped
	 * at tipWidth, and CLAMP holds the edge color beyond it: with w 80 the center color sits at
	 * -56 and the second edge at -32. The layout is centered in tipWidth and ellipsized at the
	 * end.
	 */
	private void setTip(String tip) {
		if (this.tip == null || !this.tip.equals(tip)) {
			this.tip = tip;
			// A null or empty tip is stored but builds nothing; drawFace skips it.
			if (this.tip != null && !this.tip.isEmpty()) {
				textPaint.setTextSize(tipTextSize);
				if (scrollingTip) {
					scrollPaint.setTextSize(tipTextSize);
					int w = measureTextWidth(scrollPaint, this.tip);
					w = w > tipWidth ? tipWidth : w;
					tipGradient = new LinearGradient(-w, 0, 0, 0, new int[]{tipEdgeColor, tipCenterColor, tipEdgeColor}, new float[]{0.0f, 0.3f, 0.6f}, Shader.TileMode.CLAMP);
					scrollPaint.setShader(tipGradient);
					tipMatrix = new Matrix();
					tipSpeed = DensityUtil.density * 2;
				}
				String text = this.tip;
				int len = this.tip.length();
				TextPaint textPaint = scrollingTip ? scrollPaint : this.textPaint;

				tipLayout = new StaticLayout(text, 0, len, textPaint, tipWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f,
						true, TextUtils.TruncateAt.END, tipWidth);
			}
		}
	}

	/**
	 * Plays two 400 ms halves in sequence. The first turns the face from flat to 90 degrees about
	 * the X axis, where it is edge-on; at its end every image is cleared and the current theme
	 * reloads. The second turns from the opposite 90 degrees back to flat, then starts the hand
	 * animations and calls onFilpEnd. A set still running is cancelled first.
	 */
	public void loadAnim() {
		final ValueAnimator first = ValueAnimator.ofFloat(0f, 0.5f);
		first.setDuration(400);
		first.addUpdateListener(this);
		final ValueAnimator second = ValueAnimator.ofFloat(-0.5f, 0f);
		first.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Cleared while the face is edge-on so no old image shows as it turns back; the
				// draw helpers skip nulls until new images arrive.
				sweepMask = null;
				dateDrawable = null;
				amIndicator = pmIndicator = null;
				center = null;
				dial = null;
				cover = null;
				hourHand = null;
				minuteHand = null;
				secondHand = null;
				digits = null;

				theme = ThemeManager.getInstance().getTheme();
				loadTheme(theme);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		second.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Hands swing out from 12 o'clock once the face is flat again.
				startHandAnimations();
				if (listener != null)
					listener.onFilpEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		second.addUpdateListener(this);
		second.setDuration(400);
		if (animatorSet == null) {
			animatorSet = new AnimatorSet();
		} else {
			animatorSet.cancel();
			animatorSet = new AnimatorSet();
		}
		animatorSet.playSequentially(first, second);
		animatorSet.start();
	}

	/**
	 * Progress 0.5 gives rotateX(-90), edge-on. The camera's matrix turns about the origin, so the
	 * two translations move the pivot to the view center.
	 */
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		final float progress = (Float) animation.getAnimatedValue();
		final int cx = getWidth() / 2;
		final int cy = getHeight() / 2;
		camera.save();
		camera.rotateX(progress * -180.0f);
		camera.getMatrix(flipMatrix);
		camera.restore();
		flipMatrix.preTranslate(-cx, -cy);
		flipMatrix.postTranslate(cx, cy);
		invalidate();
	}

	/**
	 * Advances each item by its speed and draws it, so speed is degrees per frame. Positions come
	 * from fractions of the dial image, mapped into view coordinates as the anchor helpers do, so
	 * the dial must be loaded; drawFace calls this only when it is. It returns true whenever items
	 * exist, keeping the view redrawing every frame.
	 */
	private boolean drawRotatingItems(Canvas canvas, int w, int h) {
		if (rotatingItems== null || rotatingItems.isEmpty())
			return false;

		for (final RotatingItem item : rotatingItems) {
			item.rotate();
			float anchorX = dial.getIntrinsicWidth() * item.centerX - (dial.getIntrinsicWidth() / 2 - w / 2);
			float anchorY = dial.getIntrinsicHeight() * item.centerY - (dial.getIntrinsicHeight() / 2 - h / 2);

			// Type 0 draws the whole image turned by its angle; types other than 0 and 1 draw
			// nothing.
			if (item.type == 0) {
				canvas.save();
				canvas.translate(anchorX, anchorY);
				canvas.rotate(item.getStartAngle());
				item.drawable.draw(canvas);
				canvas.restore();
			} else if (item.type == 1) {
				Drawable drawable = item.drawable;
				if (drawable != null && drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					overlayBounds.set(drawable.getBounds());
					paint.reset();
					canvas.translate(anchorX, anchorY);
					canvas.saveLayer(overlayBounds, paint, Canvas.ALL_SAVE_FLAG);
					float startAngle = item.getStartAngle();
					paint.setColor(0xff000000);
					// A black wedge from 270 + angle running 360 - angle degrees, then SRC_OUT,
					// shows the image only outside the wedge: at angle 90 the wedge covers 3
					// o'clock round to 12, leaving the quarter from 12 to 3 o'clock visible, so
					// the shown slice grows clockwise from 12.
					canvas.drawArc(overlayBounds, 270f + startAngle, 360f - startAngle, true, paint);
					paint.setXfermode(srcOutMode);
					canvas.drawBitmap(bitmap, null, overlayBounds, paint);
					paint.setXfermode(null);
					canvas.restore();
					canvas.translate(-anchorX, -anchorY);
				}
			}
		}
		return true;

	}

	/**
	 * One gear image from the theme: centerX and centerY are fractions of the dial image's size,
	 * speed is degrees added per frame, and type picks full rotation (0) or a growing slice (1).
	 */
	class RotatingItem {
		float centerX;
		float centerY;
		float startAngle = 0.0f;
		float speed;
		float offset = 0.0f;
		Drawable drawable;
		int type = 1;

		public RotatingItem(final float cx, final float cy, final float speed, Drawable drawable, int type) {
			this.centerX = cx;
			this.centerY = cy;
			this.speed = speed;
			this.drawable = drawable;
			this.type = type;
		}

		public float getStartAngle() {
			return startAngle;
		}

		/**
		 * Wraps by jumping rather than by modulo: 359 plus 3 gives 362, which becomes 0, and 1
		 * minus 3 gives -2, which becomes 360.
		 */
		public void rotate() {
			this.startAngle += speed;
			if (this.startAngle < 0) {
				this.startAngle = 360.0f;
			} else if (this.startAngle > 360) {
				this.startAngle = 0.0f;
			}

		}

	}
}
