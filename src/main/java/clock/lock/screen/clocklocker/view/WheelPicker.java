/*
 * Draws a column of items around a pixel offset and turns touches into changes of that offset. A
 * drag moves scrollY directly. On release, a Scroller fling runs inside the settle runnable if the
 * velocity was high enough. Settle then snaps to the nearest multiple of itemHeight and reports
 * that row as selected. The listener hears every offset change, each switch between idle, dragging
 * and scrolling, and the final selection. setSelectedItemPosition jumps to a row without reporting
 * it.
 */
package clock.lock.screen.clocklocker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A vertical wheel of text items: dragging or flinging scrolls it, and it settles with one item in
 * the middle, which is the selected item. Items come from setData or from the wheel_data
 * string-array attribute.
 */
public class WheelPicker extends View {
    /**
     * Reported through onWheelScrollStateChanged. setState sends only real changes, so repeated
     * MOVE events report dragging once.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SCROLLING = 2;
    /**
     * Sets the default height to five rows. onDraw also paints rows up to three row heights from
     * the middle, which the edges clip.
     */
    private static final int VISIBLE_ITEMS = 5;

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    private List<?> data = new ArrayList<Object>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker tracker;
    private OnWheelChangeListener listener;
    /**
     * itemHeight is twice the text size, rounded up. minFling and maxFling are in pixels per
     * second, taken from ViewConfiguration.
     */
    private int textColor, selectedTextColor, itemHeight, minFling, maxFling;
    // Pixels scrolled from item 0; item p sits in the middle when scrollY is p * itemHeight.
    private int scrollY;
    /**
     * Updated only when the wheel settles or is set, so during a drag it still holds the last
     * settled row.
     */
    private int currentPosition;
    private int state = SCROLL_STATE_IDLE;
    /**
     * Advanced by the whole pixels applied, so the fraction left over carries into the next move.
     */
    private float lastY;

    /**
     * Reposts itself every 16 ms while the scroller runs. Each pass either advances the scroll,
     * starts a 200 ms snap, or finishes and reports the selection.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrY());
                postDelayed(this, 16);
                return;
            }
            // Rounds to the nearest row. With itemHeight 72 and scrollY 100, 100/72 ≈ 1.39 rounds
            // to 1, so the snap moves 28 px back to 72.
            int target = Math.round((float) scrollY / itemHeight) * itemHeight;
            if (target != scrollY) {
                scroller.startScroll(0, scrollY, 0, target - scrollY, 200);
                post(this);
                return;
            }
            // scrollY is an exact multiple of itemHeight here, so the division gives the row with
            // no remainder.
            currentPosition = scrollY / itemHeight;
            setState(SCROLL_STATE_IDLE);
            if (listener != null) {
                listener.onWheelSelected(currentPosition);
            }
        }
    };

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration conf = ViewConfiguration.get(context);
        minFling = conf.getScaledMinimumFlingVelocity();
        maxFling = conf.getScaledMaximumFlingVelocity();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelPicker);
        int dataId = a.getResourceId(R.styleable.WheelPicker_wheel_data, 0);
        // A resource id of 0 means the wheel_data attribute is absent, and the list stays empty
        // until setData.
        if (dataId != 0) {
            data = Arrays.asList(getResources().getStringArray(dataId));
        }
        // The default text size is 18sp converted to pixels.
        paint.setTextSize(a.getDimension(R.styleable.WheelPicker_wheel_item_text_size,
                18 * getResources().getDisplayMetrics().scaledDensity));
        textColor = a.getColor(R.styleable.WheelPicker_wheel_item_text_color, 0xFF9E9E9E);
        selectedTextColor = a.getColor(R.styleable.WheelPicker_wheel_selected_item_text_color, 0xFF212121);
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        // For example, 18sp at a scaled density of 3 gives 54 px text and a 108 px row.
        itemHeight = (int) Math.ceil(paint.getTextSize() * 2);
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<Object>() : data;
        // Clamps the old position to the new list and resets the offset. requestLayout is needed
        // because the measured width depends on the widest item.
        setSelectedItemPosition(currentPosition);
        requestLayout();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the item at position in the middle at once, without telling the listener.
     */
    public void setSelectedItemPosition(int position) {
        removeCallbacks(settle);
        scroller.forceFinished(true);
        // With 10 items, 15 becomes 9. With an empty list, min gives -1 and max lifts it back to
        // 0.
        currentPosition = Math.max(0, Math.min(position, data.size() - 1));
        scrollY = currentPosition * itemHeight;
        setState(SCROLL_STATE_IDLE);
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    private int maxScroll() {
        // The offset of the last item. It is 0 for an empty or one-item list.
        return Math.max(0, data.size() - 1) * itemHeight;
    }

    private void scrollTo(int y) {
        // Clamps the offset. For 5 items of 72 px the range is 0 to 288.
        scrollY = Math.max(0, Math.min(y, maxScroll()));
        if (listener != null) {
            listener.onWheelScrolled(scrollY);
        }
        invalidate();
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onWheelScrollStateChanged(newState);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is at least that of "00" or the widest item, plus one itemHeight of margin.
        float width = paint.measureText("00");
        for (Object item : data) {
            width = Math.max(width, paint.measureText(String.valueOf(item)));
        }
        setMeasuredDimension(
                resolveSize((int) width + getPaddingLeft() + getPaddingRight() + itemHeight, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // half is three rows. Items farther from the middle are skipped, and alpha falls from 255
        // at the middle to 76 at that edge.
        float half = (VISIBLE_ITEMS / 2 + 1) * itemHeight;
        // The row nearest the middle is highlighted even while the wheel is moving.
        int middle = Math.round((float) scrollY / itemHeight);
        for (int i = 0; i < data.size(); i++) {
            float offset = i * itemHeight - scrollY;
            if (Math.abs(offset) > half) {
                continue;
            }
            paint.setColor(i == middle ? selectedTextColor : textColor);
            paint.setAlpha((int) (255 * (1 - 0.7f * Math.abs(offset) / half)));
            // Subtracting half of ascent plus descent centres the glyphs vertically on the row
            // position.
            canvas.drawText(String.valueOf(data.get(i)), centerX, centerY + offset - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled or empty wheel pass the touch on.
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A new touch stops any fling or snap in progress, so the finger takes over at the
                // current offset.
                removeCallbacks(settle);
                scroller.forceFinished(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                setState(SCROLL_STATE_DRAGGING);
                int moved = (int) (event.getY() - lastY);
                // A finger moving down gives a positive moved value, which lowers scrollY and
                // brings earlier items to the middle.
                scrollTo(scrollY - moved);
                lastY += moved;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second, capped at maxFling.
                tracker.computeCurrentVelocity(1000, maxFling);
                int velocity = (int) tracker.getYVelocity();
                if (Math.abs(velocity) > minFling) {
                    // The velocity is negated because the offset grows opposite to the finger. The
                    // bounds keep the fling within 0 to maxScroll.
                    scroller.fling(0, scrollY, 0, -velocity, 0, 0, 0, maxScroll());
                }
                tracker.recycle();
                tracker = null;
                // Set even without a fling, including after a plain tap. Settle then snaps,
                // returns to idle and reports the selection.
                setState(SCROLL_STATE_SCROLLING);
                post(settle);
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending settle pass from running after the view leaves the window.
        removeCallbacks(settle);
        super.onDetachedFromWindow();
    }
}
