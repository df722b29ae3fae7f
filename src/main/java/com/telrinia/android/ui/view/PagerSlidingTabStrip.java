/*
 * Builds one equally wide TextView tab per title in a horizontal row and keeps the tab colors in
 * step with a ViewPager. Setting titles or text size throws away every tab and builds them again.
 * setViewPager adds a page-change listener and highlights the current page, and a tap on a tab
 * moves the pager. Highlighting goes by child index, so title i has to belong to page i. Titles
 * and pager can be set in either order, because each rebuild highlights the pager's current page,
 * or tab 0 while no pager is set.
 */
package com.telrinia.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrinia.android.R;
import com.telrinia.android.utils.FontHelper;

/**
 * A row of tab titles over a ViewPager: a tap on a title shows its page, and the title of the page
 * shown is highlighted.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /**
     * Starts empty so that a rebuild before any titles are set adds no tabs.
     */
    private String[] mTabTitles = new String[0];
    private int mTabTextSize;
    private ViewPager mPager;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The value is used as a pixel size, because buildTabs passes it with COMPLEX_UNIT_PX.
        mTabTextSize = (int) getResources().getDimension(R.dimen.util_pager_sliding_strip_tab_text_size);
    }

    public void setTabTitles(String[] tabTitles) {
        mTabTitles = tabTitles;
        buildTabs();
    }

    public void setTabTextSize(int textSizePx) {
        mTabTextSize = textSizePx;
        buildTabs();
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // The listener updates the highlight whether the page changes by a swipe or by a tab's
        // setCurrentItem call.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // onPageSelected is not called for the page already shown, so the highlight is set here
        // once.
        select(pager.getCurrentItem());
    }

    private void buildTabs() {
        // Old tabs and their click listeners are dropped, so every tab is built again from the
        // current titles and text size.
        removeAllViews();
        for (int i = 0; i < mTabTitles.length; i++) {
            // The loop index can't be captured by the click listener, so it needs a final copy.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mTabTitles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
            // The padding is half the text size, so a 24px text size gives 12px on every side.
            int padding = mTabTextSize / 2;
            tab.setPadding(padding, padding, padding, padding);
            FontHelper.setFont(tab, FontHelper.Font.ROBOTO_CONDENSED);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before setViewPager is called, a tap on a tab does nothing.
                    if (mPager != null) {
                        mPager.setCurrentItem(position);
                    }
                }
            });
            // A width of 0 with weight 1 shares the row evenly, so three tabs each get a third of
            // the width.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // New tabs have no colors yet, so the selection is applied again after each rebuild.
        select(mPager == null ? 0 : mPager.getCurrentItem());
    }

    private void select(int position) {
        // Only existing children are visited, so a position with no tab, such as a page beyond the
        // last title, leaves every tab unhighlighted.
        for (int i = 0; i < getChildCount(); i++) {
            // This cast holds because buildTabs is the only code shown that adds children, and it
            // adds only TextViews.
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.WHITE : Color.LTGRAY);
            tab.setBackgroundColor(i == position ? getResources().getColor(R.color.app_color) : Color.DKGRAY);
        }
    }
}
