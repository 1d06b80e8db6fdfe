/*
 * Pager adapter over a fixed list of views, where each page object is the view itself.
 * instantiateItem adds the view to the ViewPager and destroyItem removes it. isViewFromObject
 * therefore compares by identity.
 */
package com.fenbevex.ui.activity;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * The caller's list is kept as given, so the page count follows any changes the caller makes
     * to it.
     */
    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Works because instantiateItem returns the view itself as the page key.
        return (view == o);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, and restoreState ignores anything passed to it.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
