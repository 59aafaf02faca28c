/*
 * Tests for UinPagerTabStrip, a strip of tab TextViews built from a ViewPager's page titles, with
 * a sliding line or block indicator. Each test builds a three-page pager, attaches a strip through
 * setViewPager, and checks one of these: tab text, padding and selection; that a tab click selects
 * its page; that pager events are passed on to a listener set on the strip; the drawn position of
 * the indicator; the text size; or the text colour. Events reach mEvents through that listener, so
 * the list is cleared before each strip built in a loop.
 */
package im.yangqiang.android.ui;

import static im.yangqiang.android.ui.Views.attrs;
import static im.yangqiang.android.ui.Views.context;
import static im.yangqiang.android.ui.Views.draw;
import static im.yangqiang.android.ui.Views.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yangqiang.android.ui.widget.UinPagerTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UinPagerTabStripTest {
    /**
     * Three page titles; tab i is expected to show TITLES[i].
     */
    private static final String[] TITLES = {"A", "B", "C"};

    /**
     * Log of forwarded pager events as "selected n", "scrolled n" or "state n", shared by the
     * listener of every strip built in this instance; JUnit makes a new instance for each test.
     */
    private final List<String> mEvents = new ArrayList<>();

    private static ViewPager pager() {
        ViewPager pager = new ViewPager(context());
        // A minimal adapter: each page is a bare View added to the container, matched by reference
        // and titled from TITLES.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        // Laid out at 320 by 200 so the pager has a width to scroll across in fake drags.
        return layout(pager, 320, 200);
    }

    private UinPagerTabStrip strip(ViewPager pager, String type) {
        // type picks the indicator, "line" or "block"; the indicator is red and each tab gets 4 px
        // of padding.
        UinPagerTabStrip strip = new UinPagerTabStrip(context(), attrs(R.attr.type, type,
                R.attr.slideColor, "#ffff0000", R.attr.textPadding, "4px"));
        // The listener is set after setViewPager, and the layout comes last at 320 by 60, the
        // height that the row-57 pixel checks rely on.
        strip.setViewPager(pager);
        strip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mEvents.add("scrolled " + position);
            }

            @Override
            public void onPageSelected(int position) {
                mEvents.add("selected " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mEvents.add("state " + state);
            }
        });
        // Robolectric's screen is 320 px wide, which bounds the indicator
        return layout(strip, 320, 60);
    }

    @Test
    public void tabsComeFromThePagerAndAClickSelectsTheirPage() {
        ViewPager pager = pager();
        UinPagerTabStrip strip = strip(pager, "line");
        final List<Integer> clicks = new ArrayList<>();
        strip.setOnTabClickListener(new UinPagerTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int pos) {
                clicks.add(pos);
            }
        });
        // Child 0 of the strip holds the tabs, one per page.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(TITLES[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            assertEquals(4, tabs.getChildAt(i).getPaddingLeft());
        }
        // The first tab starts selected, matching the pager's page 0.
        assertTrue(tabs.getChildAt(0).isSelected());

        // A click moves the pager to page 2 and reports the tab to the click listener, and only
        // onPageSelected, with no scroll events, is forwarded to the page listener.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList(2), clicks);
        assertEquals(Arrays.asList("selected 2"), mEvents);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
    }

    /**
     * A drag of the pager moves the indicator a quarter of a tab: a line along the bottom, or a block
     * over the tab.
     */
    @Test
    public void pageEventsMoveTheLineOrBlockIndicatorAndAreForwarded() {
        // The same checks run once for each indicator type, each time with a fresh pager and
        // strip.
        for (String type : new String[]{"line", "block"}) {
            mEvents.clear();
            ViewPager pager = pager();
            UinPagerTabStrip strip = strip(pager, type);
            assertEquals(type.equals("line") ? UinPagerTabStrip.LINE : UinPagerTabStrip.BLOCK,
                    strip.getIndicatorType());
            View tab = ((ViewGroup) strip.getChildAt(0)).getChildAt(0);

            // Dragging 80 px left on a 320 px pager moves a quarter of a page, so the indicator is
            // expected a quarter of a tab width to the right.
            assertTrue(pager.beginFakeDrag());
            pager.fakeDragBy(-80);
            assertEquals(Arrays.asList("state " + ViewPager.SCROLL_STATE_DRAGGING, "scrolled 0"), mEvents);

            Bitmap drawn = draw(strip);
            int moved = tab.getWidth() / 4;
            boolean line = type.equals("line");
            // Columns 2 px either side of the quarter-tab mark: left of it there is no red. Row
            // 57, 3 px above the bottom of the 60 px strip, is red only for the line, row 8 only
            // for the block, and row 2 for neither.
            assertNotEquals(Color.RED, drawn.getPixel(moved - 2, 57));
            assertEquals(line, drawn.getPixel(moved + 2, 57) == Color.RED);
            assertEquals(!line, drawn.getPixel(moved + 2, 8) == Color.RED);
            assertNotEquals(Color.RED, drawn.getPixel(moved + 2, 2));
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aTextSizeInSpIsScaledOnceByTheDensity() {
        // 14sp at xhdpi, where the density is 2, is 28 px.
        UinPagerTabStrip strip = new UinPagerTabStrip(context(), attrs(R.attr.textSize, "14sp"));
        strip.setViewPager(pager());
        assertEquals(28, ((TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getTextSize(), 0);
    }

    /**
     * White is a colour like any other, and a top padding keeps the line along the bottom.
     */
    @Test
    public void takesAWhiteTextColourAndDrawsTheLineBelowATopPadding() {
        UinPagerTabStrip strip = new UinPagerTabStrip(context(), attrs(R.attr.textColor, "#ffffffff",
                R.attr.slideColor, "#ffff0000"));
        strip.setViewPager(pager());
        // A white text colour must reach the tab unchanged.
        assertEquals(Color.WHITE, ((TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getCurrentTextColor());

        // With a 10 px top padding, the line is still expected at row 57, near the bottom of the
        // 60 px strip.
        strip.setPadding(0, 10, 0, 0);
        layout(strip, 320, 60);
        // Calling onPageScrolled directly at position 0 with offset 0 places the line under the
        // first tab without a drag.
        strip.onPageScrolled(0, 0, 0);
        assertEquals(Color.RED, draw(strip).getPixel(10, 57));
    }
}
