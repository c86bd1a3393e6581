/*
 * Dialog with three radio-style choices that reports the chosen index, 0 to 2, to an
 * OnSnoozeSaveListener when Save is tapped. onCreate inflates the layout, collects the three check
 * images, wires five buttons to onClick and marks the constructor's index. Each choice tap redraws
 * the marks through checkItem and stores the new index.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

public class SnoozeSettingDialog extends AlertDialog implements
        View.OnClickListener {
    private Context context;
    /**
     * Keeps the constructor value until a choice button is tapped. Save can therefore report a
     * value outside 0 to 2 if the dialog was opened with one.
     */
    private int selected;
    private ImageView[] imageViews;
    private OnSnoozeSaveListener listener;

    /**
     * themeResId is the dialog theme and selected the initially selected index. An index outside 0
     * to 2 shows nothing checked.
     */
    public SnoozeSettingDialog(Context context, int themeResId,
                               int selected) {

        super(context, themeResId);
        this.context = context;
        this.selected = selected;
    }

    /**
     * Checks the image at index and unchecks the others. It needs imageViews, which onCreate
     * fills.
     */
    private void checkItem(int index) {
        for (int i = 0; i < this.imageViews.length; i++) {
            if (index == i)
                this.imageViews[i].setImageDrawable(this.context.getResources()
                        .getDrawable(R.drawable.radio_check));
            else
                this.imageViews[i].setImageDrawable(this.context.getResources()
                        .getDrawable(R.drawable.radio_uncheck));
        }
    }

    /**
     * Cancel dismisses without notifying. Save notifies only when a listener is set and dismisses
     * either way. btn_add_alarm, btn_2 and btn_3 select 0, 1 and 2.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_save:
                if (this.listener != null)
                    this.listener.onClickDialogSave(this.selected);
                dismiss();
                break;
            case R.id.btn_add_alarm:
                checkItem(0);
                this.selected = 0;
                break;
            case R.id.btn_2:
                checkItem(1);
                this.selected = 1;
                break;
            case R.id.btn_3:
                checkItem(2);
                this.selected = 2;
                break;
            default:
                break;
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_snooze_setting);
        this.imageViews = new ImageView[3];
        this.imageViews[0] = (ImageView) findViewById(R.id.iv_1);
        this.imageViews[1] = (ImageView) findViewById(R.id.iv_2);
        this.imageViews[2] = (ImageView) findViewById(R.id.iv_3);
        findViewById(R.id.btn_add_alarm).setOnClickListener(this);
        findViewById(R.id.btn_2).setOnClickListener(this);
        findViewById(R.id.btn_3).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        checkItem(this.selected);

    }

    /**
     * Set before Save is tapped; with no listener, Save just closes the dialog.
     */
    public void setListener(OnSnoozeSaveListener listener) {
        this.listener = listener;
    }

    /**
     * type receives the selected index.
     */
    public interface OnSnoozeSaveListener {
        void onClickDialogSave(int type);
    }
}
