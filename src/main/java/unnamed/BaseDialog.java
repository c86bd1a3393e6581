package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Base of the app's full-window dialogs.
 */
public class BaseDialog extends AlertDialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
