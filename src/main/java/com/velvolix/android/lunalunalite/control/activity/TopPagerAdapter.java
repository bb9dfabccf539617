/*
 * Adapter whose pages are the children of TopPageActivity.viewPager itself. The count is the child
 * count, and each position returns the existing child, so no view is created or removed here.
 */
package com.velvolix.android.lunalunalite.control.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Serves the page views that TopPageActivity has already added to its pager.
 */
class TopPagerAdapter extends PagerAdapter {

    private final TopPageActivity activity;

    TopPagerAdapter(TopPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.viewPager.getChildCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return activity.viewPager.getChildAt(position);
    }

    /**
     * Left empty so the pages are never detached and instantiateItem can keep returning them.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pages stay in the pager.
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
