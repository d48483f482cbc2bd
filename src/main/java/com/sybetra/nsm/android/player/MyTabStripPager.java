/*
 * Builds its tabs from the pager's adapter once, in setViewPager, so the adapter must be set and
 * filled first; pages added later get no tab. The strip is a horizontal LinearLayout inside this
 * scroll view. Tapping a tab moves the pager, and the pager's page-change listener calls select,
 * which dims the other tabs and scrolls the chosen one into view.
 */
package com.sybetra.nsm.android.player;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybetra.nsm.android.R;

/**
 * A row of tabs, one per page title of a ViewPager: tapping a tab shows its page, and the tab of
 * the page shown is drawn at full strength.
 */
public class MyTabStripPager extends HorizontalScrollView {
    private final LinearLayout strip;
    private ViewPager pager;

    public MyTabStripPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the strip to the view's width when the tabs are narrower, so
        // their equal weights spread them evenly.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Clears the tabs from an earlier call before building new ones.
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // 16 dp converted to pixels for the screen density; the vertical padding is half of it.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener moves the pager to its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(getResources().getColor(R.color.white));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the current page right away, since onPageSelected fires only on later changes.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Unselected tabs stay at 80% opacity.
            strip.getChildAt(i).setAlpha(i == position ? 1f : 0.8f);
        }
        View tab = strip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft(), 0);
        }
    }
}
