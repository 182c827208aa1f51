/*
 * Backs a tabbed pager with two parallel lists, one of fragments and one of titles. addFragment
 * appends to both at once. That keeps index i pointing at the same page in each list, so getItem,
 * getPageTitle and getCount all agree.
 */
package pelrano.drpcivehun;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs' pages: one fragment and its title each, in the order they are added.
 */
public class SectionsPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public SectionsPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Both lists must grow together. Adding to only one would misalign every title after that
     * point.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside the added range throws IndexOutOfBoundsException.
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
