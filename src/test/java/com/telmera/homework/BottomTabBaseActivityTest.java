/*
 * Drives two small subclasses of BottomTabBaseActivity under Robolectric. One supplies two text
 * pages and two tabs; the other adds a centre view. The tests check that the selected tab, the
 * pager's page and the title text change together, whether a tab is clicked or the pager moves.
 * They also check that the title bar buttons raise their toasts and that a centre view is placed
 * between the tabs in the bottom bar.
 */
package com.telmera.homework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmera.homework.base.BottomTabBaseActivity;
import com.telmera.homework.view.BottomTabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A tabbed screen built on BottomTabBaseActivity, as a caller of the base would write it.
 */
public class BottomTabBaseActivityTest extends AppTestBase {

    /**
     * A page whose whole view is one TextView showing its "text" argument. onCreateView reads
     * getArguments(), so a page must be built through of() before it is shown.
     */
    public static class TextPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setText(getArguments().getString("text"));
            return text;
        }

        static TextPage of(String text) {
            TextPage page = new TextPage();
            Bundle args = new Bundle();
            args.putString("text", text);
            page.setArguments(args);
            return page;
        }
    }

    public static class TwoTabActivity extends BottomTabBaseActivity {
        /**
         * Built once per activity instance, so each getFragments() call hands back the same two
         * page objects.
         */
        private final List<Fragment> mFragments = Arrays.<Fragment>asList(TextPage.of("第一页"), TextPage.of("第二页"));
        private List<BottomTabView.TabItemView> mTabs;

        @Override
        protected List<Fragment> getFragments() {
            return mFragments;
        }

        @Override
        protected List<BottomTabView.TabItemView> getTabViews() {
            // Created lazily and cached so the tests' later getTabViews() calls return the very
            // views the base activity placed in the bar. A fresh list on each call would hold
            // views that were never attached, and the selection and child checks would fail.
            if (mTabs == null) {
                mTabs = Arrays.asList(tab("首页"), tab("书架"));
            }
            return mTabs;
        }

        private BottomTabView.TabItemView tab(String title) {
            // Each tab gets the activity as context, its title, two colour resources and the
            // framework's star_off and star_on drawables.
            return new BottomTabView.TabItemView(this, title, R.color.text_dark, R.color.colorPrimary,
                    android.R.drawable.star_off, android.R.drawable.star_on);
        }
    }

    public static class CentreTabActivity extends TwoTabActivity {
        private View mCentre;

        @Override
        protected View getCenterView() {
            // Cached for the same reason as the tabs: the test compares getCenterView() with the
            // bar's middle child, and equals on a View is identity.
            if (mCentre == null) {
                mCentre = new TextView(this);
            }
            return mCentre;
        }
    }

    @Test
    public void tabsAndPagesKeepInStep() {
        TwoTabActivity screen = Robolectric.buildActivity(TwoTabActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        TextView title = screen.findViewById(R.id.tv_title);
        List<BottomTabView.TabItemView> tabs = screen.getTabViews();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(shownTexts(pager).contains("第一页"));
        assertEquals("首页", title.getText().toString());
        assertTrue(tabs.get(0).isSelected());

        // Clicking the second tab must move the pager to page 1, select that tab, deselect the
        // first and change the title.
        tabs.get(1).performClick();
        idleFor(1000);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.get(1).isSelected());
        assertFalse(tabs.get(0).isSelected());
        assertEquals("书架", title.getText().toString());

        // a swipe back
        pager.setCurrentItem(0);
        // No idling here: moving the pager directly is expected to update the tab selection and
        // the title straight away.
        assertTrue(tabs.get(0).isSelected());
        assertFalse(tabs.get(1).isSelected());
        assertEquals("首页", title.getText().toString());

        // Each title bar button is checked through the text of the toast it raises last.
        screen.findViewById(R.id.tv_left_button).performClick();
        assertEquals("选择年级", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.iv_right_button).performClick();
        assertEquals("客服功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void centreViewSitsBetweenTheTabs() {
        CentreTabActivity screen = Robolectric.buildActivity(CentreTabActivity.class).setup().get();
        BottomTabView bar = screen.findViewById(R.id.bottomTabView);
        List<BottomTabView.TabItemView> tabs = screen.getTabViews();
        // Three children: the two tabs plus the centre view, in the order tab 0, centre, tab 1.
        assertEquals(3, bar.getChildCount());
        assertEquals(tabs.get(0), bar.getChildAt(0));
        assertEquals(screen.getCenterView(), bar.getChildAt(1));
        assertEquals(tabs.get(1), bar.getChildAt(2));
    }
}
