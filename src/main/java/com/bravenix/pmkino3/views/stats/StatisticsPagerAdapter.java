package com.bravenix.pmkino3.views.stats;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The statistics pages in the given order; only the page shown is resumed, so each page loads
 * when it is selected.
 */
public class StatisticsPagerAdapter extends FragmentPagerAdapter {

    private final StatisticsPage[] pages;

    public StatisticsPagerAdapter(FragmentManager fragmentManager, StatisticsPage... pages) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return pages[position].fragmentCreator.call();
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    /**
     * notifyDataSetChanged (e.g. after a login) rebuilds the page views, so they load again.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages[position].title;
    }

    @IdRes
    public int idAtPosition(int position) {
        return pages[position].id;
    }

    /**
     * The position of the page with the given menu item id, -1 if there is none.
     */
    public int indexOf(@IdRes int menuItemId) {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i].id == menuItemId) {
                return i;
            }
        }
        return -1;
    }
}
