/*
 * Implements a countdown timer as a LinearLayout that holds three wheel pickers for hours, minutes
 * and seconds, and draws a progress ring with the remaining time over them. While idle the pickers
 * are shown. start() reads them into totalTime, hides them and switches to running. The countdown
 * has no separate clock thread: each dispatchDraw subtracts the wall time elapsed since startTime
 * from currentTime and calls invalidate() again until the value reaches zero, when the listener is
 * told. The pickers are inflated in the constructor, so every public control method depends on
 * that having run.
 */
package clock.lock.screen.clocklocker.clock.timer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import clock.lock.screen.clocklocker.view.WheelPicker;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import unnamed.DensityUtil;

public class TimerView extends LinearLayout {
    private Paint arcPaint;
    private RectF arcRect;
    /**
     * Remaining milliseconds. dispatchDraw lowers it while running, and start, reset, delect and
     * setTotalTime set it.
     */
    private long currentTime;
    private int digitColor;
    private Paint digitPaint;
    private float digitSize;
    private WheelPicker hourPicker;
    private String hourText;
    private String hourUnit;
    private WheelPicker minutePicker;
    private String minuteText;
    private String minuteUnit;
    /**
     * 1 means running, 0 paused, 2 idle with the pickers visible. Only state 2 hides the progress
     * arc and text.
     */
    private int playState;
    private int progressColor;
    private View rootView;
    private WheelPicker secondPicker;
    private String secondText;
    private String secondUnit;
    /**
     * Wall-clock millis of the last countdown step. Each step measures elapsed time from here and
     * then moves it forward.
     */
    private long startTime;
    private float strokeWidth;
    private TimerListener timerListener;
    private long totalTime;
    private int trackColor;
    private Paint unitPaint;
    private float unitSize;
    private int unitSpacing;

    public interface TimerListener {
        void onTimerFinsh();
    }

    public TimerView(Context context) {
        this(context, null);
    }

    public TimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.totalTime = 0;
        this.currentTime = this.totalTime;
        this.hourUnit = "h";
        this.minuteUnit = "m";
        this.secondUnit = "s";
        this.unitSpacing = DensityUtil.dp2px(4.0f);
        this.arcPaint = new Paint();
        this.arcPaint.setAntiAlias(true);
        this.digitPaint = new Paint();
        this.digitPaint.setAntiAlias(true);
        this.unitPaint = new Paint();
        this.unitPaint.setAntiAlias(true);
        // getIndex only yields attributes present in the XML. Any attribute left out keeps its
        // field at 0, which gives a transparent color or a zero size, not the
        // getColor/getDimension fallback.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TimerView);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.TimerView_timerDigitColor:
                    this.digitColor = typedArray.getColor(attr, Color.WHITE);
                    break;
                case R.styleable.TimerView_timerDigitSize:
                    this.digitSize = typedArray.getDimension(attr, 0.0f);
                    break;
                case R.styleable.TimerView_timerStrokeWidth:
                    this.strokeWidth = typedArray.getDimension(attr, 1.0f);
                    break;
                case R.styleable.TimerView_timerUnitSize:
                    this.unitSize = typedArray.getDimension(attr, 0.0f);
                    break;
                case R.styleable.TimerView_timerTrackColor:
                    this.trackColor = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.TimerView_timerProgressColor:
                    this.progressColor = typedArray.getColor(attr, Color.WHITE);
                    break;
                default:
                    break;
            }
        }
        typedArray.recycle();
        this.arcRect = new RectF();
        // Paints are set up only after the attributes are read, because stroke width, text sizes
        // and colors come from them. Unit text uses the digit color.
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth(this.strokeWidth);
        this.digitPaint.setTextSize(this.digitSize);
        this.digitPaint.setColor(this.digitColor);
        this.unitPaint.setTextSize(this.unitSize);
        this.unitPaint.setColor(this.digitColor);
        this.playState = 2;
        initViews();
    }

    public void setOnTimerListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateArcRect(w, h);
    }

    private void updateArcRect(int w, int h) {
        // A zero-sized layout is skipped. The rect is inset by half the stroke so the ring's
        // stroke stays inside the bounds, e.g. width 200 with stroke 10 gives x from 5 to 195.
        if (!(w == 0 || h == 0)) {
            float halfStrokeWidth = this.strokeWidth / 2.0f;
            this.arcRect.set(halfStrokeWidth, halfStrokeWidth, w - halfStrokeWidth, h - halfStrokeWidth);
        }
    }

    public boolean isPlaying() {
        return this.playState == 1;
    }

    public void pause() {
        // Only a running timer can pause. startTime is left stale because start() resets it before
        // resuming.
        if (this.playState == 1) {
            this.playState = 0;
        }
    }

    public boolean start() {
        // Returns false with nothing changed when all three pickers are at 0.
        if (this.hourPicker.getCurrentItemPosition() == 0 && this.minutePicker.getCurrentItemPosition() == 0 && this.secondPicker.getCurrentItemPosition() == 0) {
            return false;
        }
        // Only from idle are the pickers read, e.g. 1h 2m 3s gives 3600000 + 120000 + 3000 =
        // 3723000 ms. From paused, the remaining currentTime is kept and only startTime is
        // refreshed, so the paused span is not counted.
        if (this.playState == 2) {
            this.rootView.setVisibility(View.GONE);
            this.totalTime = (long) ((((this.hourPicker.getCurrentItemPosition() * 60) * 60) * 1000) + ((this.minutePicker.getCurrentItemPosition() * 60) * 1000)) + ((long) (this.secondPicker.getCurrentItemPosition() * 1000));
            this.currentTime = this.totalTime;
        }
        this.startTime = System.currentTimeMillis();
        this.playState = 1;
        invalidate();
        return true;
    }

    public void reStart() {
        // Resumes without checking the pickers or recomputing totalTime, continuing from the
        // current currentTime.
        this.startTime = System.currentTimeMillis();
        this.rootView.setVisibility(View.GONE);
        this.playState = 1;
        invalidate();
    }

    public void reset() {
        // Returns to idle with the last total restored. Unlike delect, the picker positions are
        // kept.
        this.rootView.setVisibility(View.VISIBLE);
        this.currentTime = this.totalTime;
        this.playState = 2;
        invalidate();
    }

    public void delect() {
        this.hourPicker.setSelectedItemPosition(0);
        this.minutePicker.setSelectedItemPosition(0);
        this.secondPicker.setSelectedItemPosition(0);
        this.rootView.setVisibility(View.VISIBLE);
        this.totalTime = 0;
        this.currentTime = 0;
        this.playState = 2;
        invalidate();
    }

    private static int getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height is ascent to descent, rounded up to whole pixels.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    private static int getTextWidth(Paint paint, String str) {
        int width = 0;
        // Returns 0 for null or empty text. Each glyph width is rounded up before summing, so the
        // result can exceed the measured string width by up to one pixel per character.
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                width = (int) (width + Math.ceil(widths[j]));
            }
        }
        return width;
    }

    protected void dispatchDraw(Canvas canvas) {
        // The ring is drawn before super.dispatchDraw, so the child pickers paint on top of it.
        canvas.save();
        drawTimer(canvas);
        canvas.restore();
        // Each frame subtracts real elapsed time, so the countdown stays in wall time whatever the
        // frame rate. Once currentTime is clamped to 0 this block stops running, so the listener
        // fires once per run while playState stays 1.
        if (this.playState == 1 && this.currentTime != 0) {
            this.currentTime -= System.currentTimeMillis() - this.startTime;
            this.startTime = System.currentTimeMillis();
            if (0 < this.currentTime) {
                invalidate();
            } else {
                this.currentTime = 0;
                if (this.timerListener != null) {
                    this.timerListener.onTimerFinsh();
                }
                invalidate();
            }
        }
        super.dispatchDraw(canvas);
    }

    private void drawTimer(Canvas canvas) {
        canvas.save();
        this.arcPaint.setColor(this.trackColor);
        // The full track circle is always drawn, even when idle.
        canvas.drawArc(this.arcRect, 0.0f, 360.0f, false, this.arcPaint);
        if (this.playState != 2) {
            float offsetAngle;
            this.arcPaint.setColor(this.progressColor);
            // The sweep is negative, drawn counter-clockwise from the top (270 degrees), and grows
            // with elapsed time. With currentTime equal to totalTime it is 0, and at 0 remaining
            // it is -360.
            offsetAngle = 360.0f * -(1.0f - ((float) this.currentTime) / this.totalTime);
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            canvas.drawArc(this.arcRect, 270.0f, offsetAngle, false, this.arcPaint);
            // progress angle in radians, used to place the marker dot on the arc
            double radians = Math.PI * offsetAngle / 180.0d;
            this.arcPaint.setStyle(Paint.Style.FILL);
            // The dot sits at the arc's leading end. The sine and cosine use separate horizontal
            // and vertical radii that match arcRect, so it stays on the ring in a non-square view,
            // and its radius is twice the stroke.
            canvas.drawCircle((float) (centerX + Math.sin(radians) * (centerX - this.strokeWidth / 2.0f)), (float) (centerY - Math.cos(radians) * (centerY - this.strokeWidth / 2.0f)), this.strokeWidth * 2.0f, this.arcPaint);
            this.arcPaint.setStyle(Paint.Style.STROKE);
            Paint.FontMetrics digitFontMetrics = this.digitPaint.getFontMetrics();
            this.hourText = formatHours(this.currentTime);
            // Only the minute and second fields of the millisecond count are taken here. Hours
            // come from formatHours, since the minutes never exceed 59.
            this.minuteText = String.format("%02d", this.currentTime / 60000 % 60);
            this.secondText = String.format("%02d", this.currentTime / 1000 % 60);
            int digitHourTextWidth = getTextWidth(this.digitPaint, this.hourText);
            int digitMinuteTextWidth = getTextWidth(this.digitPaint, this.minuteText);
            int digitSecondTextWidth = getTextWidth(this.digitPaint, this.secondText);
            int unitHourTextWidth = getTextWidth(this.unitPaint, this.hourUnit);
            int unitMinuteTextWidth = getTextWidth(this.unitPaint, this.minuteUnit);
            int unitSecondTextWidth = getTextWidth(this.unitPaint, this.secondUnit);
            // centerX becomes the left x of the whole "HHhMMmSSs" row, centered horizontally. The
            // row width includes two unitSpacing gaps, after the hour unit and after the minute
            // unit.
            centerX = (int) (((float) centerX) - (float) ((((((digitHourTextWidth + digitMinuteTextWidth) + digitSecondTextWidth) + unitHourTextWidth) + unitMinuteTextWidth) + unitSecondTextWidth + (this.unitSpacing * 2)) / 2));
            int textHeight = getTextHeight(this.digitPaint);
            // The baseline is centerY + textHeight/2 − descent, which centers the digit glyphs
            // vertically. Unit text shares this baseline.
            canvas.drawText(this.hourText, centerX, textHeight / 2.0f + centerY - digitFontMetrics.descent, this.digitPaint);
            centerX += digitHourTextWidth;
            canvas.drawText(this.hourUnit, centerX, textHeight / 2.0f + centerY - digitFontMetrics.descent, this.unitPaint);
            centerX += unitHourTextWidth + this.unitSpacing;
            canvas.drawText(this.minuteText, centerX, textHeight / 2.0f + centerY - digitFontMetrics.descent, this.digitPaint);
            centerX += digitMinuteTextWidth;
            canvas.drawText(this.minuteUnit, centerX, textHeight / 2.0f + centerY - digitFontMetrics.descent, this.unitPaint);
            // centerX is still at the minute unit's left edge here, so the seconds are offset by
            // that unit's width plus one spacing instead of advancing centerX.
            canvas.drawText(this.secondText, centerX + (this.unitSpacing + unitMinuteTextWidth), textHeight / 2.0f + centerY - digitFontMetrics.descent, this.digitPaint);
            canvas.drawText(this.secondUnit, centerX + (digitSecondTextWidth + unitMinuteTextWidth + this.unitSpacing), textHeight / 2.0f + centerY - digitFontMetrics.descent, this.unitPaint);
        }
        canvas.restore();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_timer_view, this);
        this.rootView = findViewById(R.id.root);
        this.hourPicker = (WheelPicker) findViewById(R.id.wheelpicker_year);
        this.minutePicker = (WheelPicker) findViewById(R.id.wheelpicker_month);
        this.secondPicker = (WheelPicker) findViewById(R.id.wheelpicker_day);
    }

    public long getTotalTime() {
        return this.totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        // Splits milliseconds into picker positions, e.g. 3723000 gives hour 1, minute 62−60=2,
        // second 3723−3600−120=3. playState is not changed.
        int hour = (int) (((totalTime / 1000) / 60) / 60);
        int minute = (int) (((totalTime / 1000) / 60) - (hour * 60));
        int second = (int) (((totalTime / 1000) - ((hour * 60) * 60)) - (60 * minute));
        this.hourPicker.setSelectedItemPosition(hour);
        this.minutePicker.setSelectedItemPosition(minute);
        this.secondPicker.setSelectedItemPosition(second);
        this.currentTime = totalTime;
        invalidate();
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    private String formatHours(long time) {
        long hour = ((time / 1000) / 60) / 60;
        // Zero-pads to at least two digits, e.g. 3723000 ms gives "01". Hours of 100 or more get
        // three digits.
        return hour < 10 ? "0" + hour : "" + hour;
    }

    /**
     * Omits the hour and minute parts when they read "00", but seconds are always present. For
     * example, 3723000 gives "01h02m03s", 3603000 gives "01h03s" and 5000 gives "05s".
     */
    public String getLeftTimeText() {
        String text = "";
        String hour = formatHours(this.currentTime);
        if (!hour.equals("00")) {
            text = text + hour + "h";
        }
        String minute = String.format("%02d", this.currentTime / 60000 % 60);
        if (!minute.equals("00")) {
            text = text + minute + "m";
        }
        return text + String.format("%02d", this.currentTime / 1000 % 60) + "s";
    }

    public String getUsedTimeText() {
        String text = "";
        // Elapsed time is the total minus what remains, formatted by the same rules as
        // getLeftTimeText.
        long usedTime = this.totalTime - this.currentTime;
        String hour = formatHours(usedTime);
        if (!hour.equals("00")) {
            text = text + hour + "h";
        }
        String minute = String.format("%02d", usedTime / 60000 % 60);
        if (!minute.equals("00")) {
            text = text + minute + "m";
        }
        return text + String.format("%02d", usedTime / 1000 % 60) + "s";
    }
}
