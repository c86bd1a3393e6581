package unnamed;

import android.view.View;

/**
 * A page of the lock screen: it inflates its layout in initView and hands it out by getRootView.
 */
public abstract class BaseLayoutView {

    public abstract View getRootView();

    public abstract void initView();
}
