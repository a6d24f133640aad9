/*
 * Checks under Robolectric that SlidingTabLayout builds one tab view per page of a ViewPager's
 * adapter, inside a SlidingTabStrip that is its first child. Each tab shows the page title in the
 * text colour that was set. Tapping a tab moves the pager to that page and reports the selection
 * to the listener given to the layout.
 */
package in.zalnetec.player.slidingview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingTabLayoutTest {

    @Test
    public void tapOnTabSelectsItsPageAndReportsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // Three pages give three tabs in the strip.
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "Tab " + position;
            }
        });
        final List<Integer> selected = new ArrayList<>();
        SlidingTabLayout tabs = new SlidingTabLayout(activity, null);
        tabs.setTextColor(Color.GRAY);
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        tabs.setViewPager(pager);

        SlidingTabStrip strip = (SlidingTabStrip) tabs.getChildAt(0);
        // With a count of 3 and titles "Tab " + position, the third child must read "Tab 2".
        assertEquals(3, strip.getChildCount());
        TextView third = (TextView) strip.getChildAt(2);
        assertEquals("Tab 2", third.getText().toString());
        assertEquals(Color.GRAY, third.getCurrentTextColor());

        // Exactly one selection, 2, is expected, so a single tap must lead to one onPageSelected
        // call reaching the layout's listener and must leave the pager on page 2.
        third.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of(2), selected);
    }
}
