/*
 * Builds a confirm dialog. Its title, content and button labels are stored by setters and applied
 * to the layout in onStart. Each button reports its index to the listener and then dismisses the
 * dialog. A button whose label was never set is hidden.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

public class GeneralReminderDialog extends AlertDialog implements View.OnClickListener {

    private ButtonClickListener listener;
    private boolean canceledOnTouchOutside = true;
    private boolean cancelable = true;
    private String cancelText;
    private String okText;
    private String title;
    private String content;

    public GeneralReminderDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    /**
     * Uses the bt_dialog_cancel string resource as the label.
     */
    public void addCancelButton() {
        addCancelButton(getContext().getString(R.string.bt_dialog_cancel));
    }

    public void addCancelButton(String text) {
        cancelText = text;
    }

    public void addOkButton(String text) {
        okText = text;
    }

    @Override
    public void onClick(View v) {
        // The listener gets 1 for cancel and 0 for OK before dismiss runs. Without a listener, the
        // button still closes the dialog.
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onButtonClick(1);
                }
                dismiss();
                break;
            case R.id.tv_ok:
                if (listener != null) {
                    listener.onButtonClick(0);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_general_reminder);
    }

    @Override
    public void onStart() {
        // Values are read here, so setters must be called before show. Calls made while the dialog
        // is showing appear only after it starts again.
        super.onStart();
        try {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // The width is the screen width minus dp2px(88); if that value is 264 on a 1080 px
            // screen, the dialog is 816 px wide. A failure while sizing is ignored and the default
            // width stays.
            int margin = DensityUtil.screenWidth - DensityUtil.dp2px(88);
            params.width = margin;
            getWindow().setAttributes(params);
        } catch (Exception e) {

        }

        // tv is dereferenced only when a title was set.
        TextView tv = (TextView) findViewById(R.id.title);
        if (title != null) {
            tv.setText(title);
        }

        TextView content = (TextView) findViewById(R.id.content);
        if (this.content != null) {
            content.setText(this.content);
        }

        TextView ok = (TextView) findViewById(R.id.tv_ok);
        // OK shows only after addOkButton was called. Otherwise it is GONE, though it still gets
        // the click listener.
        if (okText != null) {
            ok.setText(okText);
            ok.setVisibility(View.VISIBLE);
        } else {
            ok.setVisibility(View.GONE);
        }
        ok.setOnClickListener(this);

        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        if (cancelText != null) {
            cancel.setText(cancelText);
            cancel.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(this);

        setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (!cancelable) {
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the title shown in onStart; a null title leaves the layout's own text.
     */
    public void setTilte(String title) {
        this.title = title;
    }

    public interface ButtonClickListener {
        void onButtonClick(int index);
    }


}
