/*
 * Builds a row of image buttons, one for each page of a ViewPager's adapter, and keeps the
 * highlighted tab in step with the pager in both directions. A tap calls setCurrentItem on the
 * pager. A page-change listener on the pager calls select, which dims every tab except the current
 * one.
 */
package com.prirara.zeo.ui.generic;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * One tab per page of a ViewPager, showing the page's icon. A tap selects the page; swiping
 * moves the selection.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    public interface PageIconProvider {
        int getPageIconResId(int position);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter must implement PageIconProvider, or the cast below throws ClassCastException.
     * The adapter's page count is read once, so tabs are built for the pages that exist at this
     * moment.
     */
    public void setViewPager(final ViewPager pager) {
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The loop variable is copied into a final local so that each click listener keeps its
            // own page index.
            final int position = i;
            ImageButton tab = new ImageButton(getContext());
            tab.setImageResource(((PageIconProvider) adapter).getPageIconResId(i));
            tab.setContentDescription(adapter.getPageTitle(i));
            tab.setBackgroundColor(0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the strip's width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Highlights the page the pager already shows, since no page-change event fires for it.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            // Unselected tabs are drawn at 40% opacity; with three tabs and position 1, the tabs
            // get alphas 0.4, 1 and 0.4.
            getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
        }
    }
}
