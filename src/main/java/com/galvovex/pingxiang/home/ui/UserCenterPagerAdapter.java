/*
 * A PagerAdapter over a list of ready-made views. setViews swaps the list, instantiateItem
 * attaches a view to the pager and destroyItem detaches it. Each view is its own page key.
 */
package com.galvovex.pingxiang.home.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Pages of the user center's top-tab grid: one view per page. */
public class UserCenterPagerAdapter extends PagerAdapter {
    private final List<View> views = new ArrayList<>();

    public void setViews(List<? extends View> pages) {
        views.clear();
        views.addAll(pages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the key, so an identity compare is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = views.get(position);
        // A view still attached to a parent, such as the old pager after setViews, would make
        // addView throw, so it is detached first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
