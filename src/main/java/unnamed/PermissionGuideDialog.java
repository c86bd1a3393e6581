/*
 * Shows a transparent permission prompt that slides in with a layout animation. The back key is
 * ignored, so the prompt closes through its two buttons. The close area calls onCancel and the OK
 * button calls onOk on the listener, and dismiss follows each call.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

public class PermissionGuideDialog extends Dialog implements View.OnClickListener {

    private View rootView;
    private Context context;
    private ActionListener listener;

    public PermissionGuideDialog(Context context) {
        this(context, R.style.Transparent);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The context is stored after the theme constructor runs. onCreate later uses it to load
        // the entry animation.
        this.context = context;
    }

    protected PermissionGuideDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void startEntryAnimation() {
        Animation am = AnimationUtils.loadAnimation(context, R.anim.tran_dow_to_up);
        rootView.startAnimation(am);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_layout:
                // With no listener set, the tap does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onCancel();
                    dismiss();
                }
                break;
            case R.id.ok_button:
                // An exception thrown by onOk is swallowed. dismiss is then skipped and the dialog
                // stays open.
                try {
                    if (listener != null) {
                        listener.onOk();
                        dismiss();
                    }
                } catch (Exception e) {

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_guide);
        findViewById(R.id.close_layout).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
        // rootView must be found before the entry animation is started on it.
        rootView = findViewById(R.id.root);
        startEntryAnimation();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onOk();
        void onCancel();
    }
}
