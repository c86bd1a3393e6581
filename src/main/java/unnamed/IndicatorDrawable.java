/*
 * Paints one rounded bar across the target view's indicator range in a fixed colour. The alpha and
 * colour filter setters have no effect.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Draws a rounded pill between the target view's private indicatorLeft and indicatorRight
 * fields. They are read by reflection on every draw.
 */
public class IndicatorDrawable extends Drawable {

	Paint paint;
	View targetView;
	float insetX;
	float insetY;

	public IndicatorDrawable (View target) {
		targetView = target;
		paint = new Paint();
		paint.setColor(0xff6b5ee7);

		float density = targetView.getResources().getDisplayMetrics().density;
		insetX = 0 * density;
		// Only the vertical inset is non-zero; at density 2 the bar keeps 16 px clear of the top
		// and the bottom.
		insetY = 8 * density;
	}

	/**
	 * getDeclaredField searches only the target's own class, not its superclasses. Any failure
	 * prints the stack trace and yields 0.
	 */
	int readIntField (String fieldName) {
		try {
			Field f = targetView.getClass().getDeclaredField(fieldName);
			f.setAccessible(true);
			return (Integer) f.get(targetView);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public void draw (Canvas canvas) {
		int left = readIntField("indicatorLeft");
		int right = readIntField("indicatorRight");
		int height = targetView.getHeight();
		// A corner radius of half the view height rounds the ends of the bar.
		int r = height / 2;

		// If both reads fail they return 0, so right <= left skips drawing.
		if (left < 0 || right <= left) return;
		canvas.drawRoundRect(new RectF(left + (int) insetX, (int) insetY, right - (int) insetX, height - (int) insetY), r, r, paint);
	}

	@Override
	public void setAlpha (int alpha) {
	}

	@Override
	public void setColorFilter (ColorFilter cf) {
	}

	@Override
	public int getOpacity () {
		return PixelFormat.UNKNOWN;
	}

}
