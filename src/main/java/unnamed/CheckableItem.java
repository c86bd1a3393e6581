/*
 * Pairs a TextView, fixed at construction, with a checked flag that callers can flip; it changes
 * no view state.
 */
package unnamed;

import android.widget.TextView;

public class CheckableItem {
    private boolean check;
    private TextView textView;

    public CheckableItem(boolean isCheck, TextView textview) {
        this.check = isCheck;
        this.textView = textview;
    }

    public TextView getTextView() {
        return textView;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

}
