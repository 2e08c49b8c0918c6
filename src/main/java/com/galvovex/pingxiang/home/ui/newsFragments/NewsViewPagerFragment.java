/*
 * Builds a view pager in code with one page per column from the "columns" argument, and each page
 * is a subscription-list fragment that gets the home title bar's views so its scrolling can move
 * them. The adapter creates each page lazily and reads the columns list captured when the view was
 * made. setScrollable flips a flag that both touch overrides in PagesView check, so swiping stops
 * while the flag is false. getCurrentPosition reports 0 until the pager exists.
 */
package com.galvovex.pingxiang.home.ui.newsFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.bean.Column;
import com.galvovex.pingxiang.subscribe.ui.SubListFragmentK;

import java.util.ArrayList;

/**
 * A home tab's columns (argument "columns"), one page each, which slide the home screen's title bar; swiping can be
 * turned off while a video is full screen.
 */
public class NewsViewPagerFragment extends Fragment {
    /**
     * Set only in onCreateView; setScrollable reads it without a null check, so it must not be
     * called before the view has been created.
     */
    private PagesView pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<Column> columns = (ArrayList<Column>) requireArguments().getSerializable("columns");
        pager = new PagesView(getContext());
        // FragmentStatePagerAdapter adds its page fragments into a container found by id, and a
        // view built in code starts with no id, so one is generated here.
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putSerializable("column", columns.get(position));
                args.putInt("fragmentIndex", position);
                args.putBoolean("isHomeScroll", true);
                // The bar is looked up in the host activity each time a page is created, so that
                // activity's layout must hold R.id.home_title or the next line fails on a null
                // view.
                View bar = requireActivity().findViewById(R.id.home_title);
                Fragment page = new SubListFragmentK(bar.findViewById(R.id.home_toolbar), bar.findViewById(R.id.home_bar_columns),
                        bar.findViewById(R.id.home_bar_name), bar.findViewById(R.id.home_bar_logo),
                        bar.findViewById(R.id.home_bar_line), 0, bar.findViewById(R.id.home_bar_top));
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return columns.size();
            }
        });
        return pager;
    }

    public int getCurrentPosition() {
        // Returns 0 both before the view exists and when the first page is showing.
        return pager == null ? 0 : pager.getCurrentItem();
    }

    public void setScrollable(boolean scrollable) {
        pager.scrollable = scrollable;
    }

    static class PagesView extends ViewPager {
        boolean scrollable = true;

        PagesView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When not scrollable, the pager never intercepts, so child views keep every touch and
            // no swipe can begin.
            return scrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Returning false here also stops drags that reach the pager directly.
            return scrollable && super.onTouchEvent(ev);
        }
    }
}
