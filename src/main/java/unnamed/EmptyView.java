/*
 * Supplies a view inflated from the empty layout, built once in the constructor and rebuilt by
 * getRootView only if the root has become null.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

public class EmptyView extends BaseLayoutView {
    private Context context;
    private View rootView;

    public EmptyView(Context context) {
        this.context = context;
        initView();
    }

    public View getRootView() {

        if (rootView == null) {
            initView();
        }

        return rootView;
    }

    public void initView() {
        // With no parent given, the layout root's XML layout parameters are dropped.
        rootView = LayoutInflater.from(context).inflate(R.layout.empty_layout, null);
    }
}
