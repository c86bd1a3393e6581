/*
 * Inflates a two-button confirmation layout in onCreate and routes both buttons to one click
 * handler. The caller registers the OK callback with setListener, and the field is read only at
 * click time, so setting it before or after show works the same.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

/**
 * Asks the user to confirm deleting an alarm. OK tells the listener and closes the dialog; Cancel
 * only closes it.
 */
public class ConfirmDialog extends AlertDialog implements View.OnClickListener {
    private DialogOkListener listener;

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, OK behaves like Cancel: nothing is called and the dialog still
        // closes.
        if (v.getId() == R.id.btn_ok && listener != null) {
            listener.onClickDialogOk();
        }
        dismiss();
    }

    public void setListener(DialogOkListener listener) {
        this.listener = listener;
    }
}
