/*
 * Builds a two-state background from two GradientDrawables and keeps their corner radius at half
 * the view's height, so the button stays pill-shaped at any size.
 */
package clock.lock.screen.clocklocker.view.button;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

/**
 * Button with filleted (fully rounded) ends, filled green and darker while pressed.
 */
public class ButtonFillet extends AppCompatButton {
    /**
     * Held as fields so onSizeChanged can change the radius of the same drawables the state list
     * uses.
     */
    private GradientDrawable normalFill = new GradientDrawable();
    private GradientDrawable pressedFill = new GradientDrawable();

    public ButtonFillet(Context context) {
        this(context, null);
    }

    public ButtonFillet(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalFill.setColor(getResources().getColor(R.color.greenButton));
        pressedFill.setColor(getResources().getColor(R.color.fillet_pressed));
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first state that matches. The pressed entry must therefore
        // come before the empty catch-all state.
        background.addState(new int[]{android.R.attr.state_pressed}, pressedFill);
        background.addState(new int[]{}, normalFill);
        setBackgroundDrawable(background);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The corner radius is half the height, so both ends are half circles.
        normalFill.setCornerRadius(h / 2f);
        // For example, a height of 96 px gives a radius of 48 on both drawables.
        pressedFill.setCornerRadius(h / 2f);
    }
}
