/*
 * Tabs here are dots sized 8 dp with no page titles, unlike the library, which draws each page's
 * title from the adapter as a tab under a sliding indicator; setViewPager reads the adapter's page
 * count once, so pages added later get no dot.
 */
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for SmartTabLayout (com.ogaclejapan:smarttablayout), whose served version takes
 * androidx's ViewPager while the app gives it the support one: a small strip with one dot per page
 * of a support ViewPager, the current page's dot filled, a tapped dot selecting its page, and the
 * pager's page changes passed on to the listener set by setOnPageChangeListener.
 */
public class SmartTabLayout extends LinearLayout {
    private static final int SELECTED = 0xFFFFFFFF;
    private static final int UNSELECTED = 0x66FFFFFF;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int page = i;
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            dot.setBackground(new GradientDrawable());
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmartTabLayout.this.viewPager.setCurrentItem(page);
                }
            });
            addView(dot, lp);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (listener != null) listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) listener.onPageScrollStateChanged(state);
            }
        });
        select(viewPager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = (GradientDrawable) getChildAt(i).getBackground();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? SELECTED : UNSELECTED);
            getChildAt(i).setSelected(i == position);
        }
    }
}
