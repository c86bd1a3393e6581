/*
 * Pages through a list of ready-made views, each view serving as its own page key, so
 * isViewFromObject is a plain identity test.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    public ViewListPagerAdapter(ArrayList<View> views) {
        this.views = views;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Any exception while removing the page is swallowed.
        try {
            container.removeView(views.get(position));
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        try {
            if (views.get(position) != null) {
                // Removing first means a view still attached to this container is re-added rather
                // than added twice, which addView would reject.
                container.removeView(views.get(position));
                container.addView(views.get(position));
            }
        } catch (Exception e) {
        }
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
