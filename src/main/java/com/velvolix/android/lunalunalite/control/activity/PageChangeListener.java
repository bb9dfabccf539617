/*
 * Listens to the top page's ViewPager and calls TopPageActivity's tab methods when a page is
 * selected: page 1 shows the forecast tab, page 0 the status tab.
 */
package com.velvolix.android.lunalunalite.control.activity;

import android.support.v4.view.ViewPager;

/**
 * Moves the tab highlight when a page is selected.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

    private final TopPageActivity activity;

    PageChangeListener(TopPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Also runs on setCurrentItem, so tab clicks and swipes update the tabs the same way;
        // other positions are ignored.
        if (1 == position) {
            activity.showForecastTab();
        } else if (0 == position) {
            activity.showStatusTab();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
