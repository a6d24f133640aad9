/*
 * Shows a ViewPager's page titles as a scrollable row of tappable tabs with a bar under the
 * selected one. setViewPager rebuilds the tabs from the pager's adapter and installs an inner
 * listener on the pager. On each page selection that listener moves the strip's bar, scrolls the
 * tab into the centre and then forwards the event. Tab taps go the other way, setting the pager's
 * current item, which in turn fires the same selection path.
 */
package in.zalnetec.player.slidingview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * A horizontal scroller of page titles for a ViewPager. Its only child is a SlidingTabStrip with
 * one TextView per page; a tap on a tab selects its page, and the pager's page events are handed
 * on to the listener set here.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final SlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * Applied to every tab that populateTabStrip creates, so a colour set before setViewPager
     * still reaches the tabs.
     */
    private int mTextColor = Color.WHITE;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport stretches the strip to the full width when the tabs together are
        // narrower than the scroller.
        setFillViewport(true);
        mTabStrip = new SlidingTabStrip(context);
        // The strip is the scroller's one child; HorizontalScrollView accepts no more.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Sets the colour of the tab titles, kept for the tabs made later.
     */
    public void setTextColor(int color) {
        mTextColor = color;
        // The cast holds because populateTabStrip adds only TextViews to the strip.
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ((TextView) mTabStrip.getChildAt(i)).setTextColor(color);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Stored rather than attached to the pager, because the pager's own listener slot is taken
        // by InternalViewPagerListener; it is read at each event, so it may be set before or after
        // setViewPager.
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs go first, so passing null leaves an empty strip.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            // This replaces whatever single listener the pager had, so other page listeners must
            // be set through setOnPageChangeListener here.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager must already have its adapter; the tab count is read once here, so later
        // adapter changes do not add tabs until setViewPager runs again.
        PagerAdapter adapter = mViewPager.getAdapter();
        // 16 dp in pixels, for example 32 px at a density of 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(mTextColor);
            // The loop index is copied into a final local so each click listener keeps its own
            // page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        // Puts the bar on the pager's current page; unlike onPageSelected, this does not scroll.
        mTabStrip.setSelectedPosition(mViewPager.getCurrentItem());
    }

    private void scrollToTab(int position) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab. With tab left 400, tab width 100 and scroller width 360, the target
            // is 400 - 260 / 2 = 270; smoothScrollTo clamps targets below zero or past the end.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The bar and scroll are updated before the outside listener hears of the selection.
            mTabStrip.setSelectedPosition(position);
            scrollToTab(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
