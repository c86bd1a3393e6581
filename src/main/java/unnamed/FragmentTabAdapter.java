/*
 * Pager adapter that serves a given list of fragments and their tab titles by position.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private List<BaseEnglishFragment> fragments;
    private List<String> titles;

    public FragmentTabAdapter(FragmentManager fm, List<BaseEnglishFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }


    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null instead of throwing when the list is null or the position is past the end.
        if (fragments == null || position >= fragments.size()){
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read with the same index as the fragments, so the two lists must line up.
        return titles.get(position);
    }
}
