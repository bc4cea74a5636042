/*
 * Tests MainActivity's web tabs through Robolectric's WebView shadow. It reads the last loaded
 * URL, the reload count, the last evaluated JavaScript, the WebViewClient and the object
 * registered as "android". Each test starts from a fresh MainActivity, and web() finds a tab's
 * Html5WebView by searching its fragment's views depth-first. The pull-to-refresh tests fake the
 * drag with touch events and then call the layout's refresh listener by reflection. The bridge
 * tests call the page interface directly and check the tab bar, the pager and which page received
 * the pay answer.
 */
package com.telmera.homework;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telmera.homework.activity.Html5WebView;
import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.fragment.CategoryFragment;
import com.telmera.homework.fragment.MallFragment;
import com.telmera.homework.fragment.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web tabs (mall, category, mine): their pages, pull to refresh, re-tap home and the
 * page bridge (token, tab bar, tab change, pay result).
 */
public class WebTabsTest extends AppTestBase {
    /**
     * The expected tab URLs already carry a query, so a token is appended with "&".
     */
    private static final String MALL = "https://portal.example/?client=app";
    private static final String CATEGORY = "https://app.example/mobile/class-select/?client=app";
    private static final String MINE = "https://portal.example/mobile/customer/account/?client=app";

    /**
     * Replaced in the token test to show what a second start loads.
     */
    private MainActivity main;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> true);
    }

    @Test
    public void tabsLoadTheirPages() {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The pager opens on item 2, the mall. The category and mine tabs are items 3 and 4.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(MALL, shadowOf(web(MallFragment.class)).getLastLoadedUrl());

        main.findViewById(R.id.rb_category).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(CATEGORY, shadowOf(web(CategoryFragment.class)).getLastLoadedUrl());

        main.findViewById(R.id.rb_mine).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(MINE, shadowOf(web(MineFragment.class)).getLastLoadedUrl());
    }

    @Test
    public void pullRefreshesOnlyAtTheTopAndLoadingEndsTheSpinner() throws Exception {
        Html5WebView web = web(MallFragment.class);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) web.getParent();

        // scrolled down the page: a pull scrolls the page, no refresh
        web.scrollTo(0, 300);
        pull(layout);
        assertFalse(layout.isRefreshing());
        // The listener is called in both cases. The reload counts therefore show that only the
        // pull from the top leads to a reload.
        spinnerSettles(layout);
        idleFor(100);
        assertEquals(0, shadowOf(web).getReloadInvocations());

        // at the top: the pull refreshes the page
        web.scrollTo(0, 0);
        pull(layout);
        assertTrue(layout.isRefreshing());
        spinnerSettles(layout);
        idleFor(100);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // A refresh reloads the page in place, so the last loaded URL stays MALL.
        assertEquals(MALL, shadowOf(web).getLastLoadedUrl());

        // the page has loaded: the spinner stops
        shadowOf(web).getWebViewClient().onPageFinished(web, MALL);
        // onPageFinished ends the spinner that the pull started.
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void linksOpenInsideAndRetappingTheTabGoesHome() {
        Html5WebView mall = web(MallFragment.class);
        String link = "http://portal.example/goods/1";
        // Returning true means the app handles the link itself. It loads the link in the same
        // WebView, so the page stays inside the app.
        assertTrue(shadowOf(mall).getWebViewClient().shouldOverrideUrlLoading(mall, link));
        assertEquals(link, shadowOf(mall).getLastLoadedUrl());
        main.findViewById(R.id.rb_mall).performClick();
        // Tapping the tab that is already selected loads its home URL again.
        assertEquals(MALL, shadowOf(mall).getLastLoadedUrl());

        main.findViewById(R.id.rb_category).performClick();
        Html5WebView category = web(CategoryFragment.class);
        shadowOf(category).getWebViewClient().shouldOverrideUrlLoading(category, "http://app.example/class/7");
        main.findViewById(R.id.rb_category).performClick();
        // Re-tapping works the same way for the category tab after it has followed a link.
        assertEquals(CATEGORY, shadowOf(category).getLastLoadedUrl());
    }

    @Test
    public void tokenFromAPageReloadsTheOtherTabsWithIt() {
        Html5WebView mall = web(MallFragment.class);
        bridge(mall).setToken("tok123");
        idleFor(100);

        assertEquals(MALL, shadowOf(mall).getLastLoadedUrl());
        // The page that gave the token is neither reloaded nor sent to a new URL.
        assertEquals(0, shadowOf(mall).getReloadInvocations());
        assertEquals(CATEGORY + "&access_token=tok123", shadowOf(web(CategoryFragment.class)).getLastLoadedUrl());
        assertEquals(MINE + "&access_token=tok123", shadowOf(web(MineFragment.class)).getLastLoadedUrl());

        // kept: the next start opens the pages with it
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new MainActivity loads the mall with the token, so the token outlived the first
        // activity.
        assertEquals(MALL + "&access_token=tok123", shadowOf(web(MallFragment.class)).getLastLoadedUrl());
    }

    @Test
    public void pagesHideAndShowTheTabBarAndChangeTab() {
        RadioGroup tabs = main.findViewById(R.id.radioGroup);
        Html5WebView mall = web(MallFragment.class);
        bridge(mall).hideTabBar();
        idleFor(100);
        assertEquals(View.GONE, tabs.getVisibility());
        bridge(mall).showTabBar();
        idleFor(100);
        assertEquals(View.VISIBLE, tabs.getVisibility());

        bridge(mall).changeTabBar(4);
        idleFor(100);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // Changing the tab from the page moves the pager and checks the matching radio button,
        // keeping the two in step.
        assertTrue(((RadioButton) main.findViewById(R.id.rb_mine)).isChecked());
    }

    @Test
    public void payIsAnsweredUnpaidToThePageThatAsked() {
        Html5WebView mall = web(MallFragment.class);
        bridge(mall).pay("{\"order\":\"A1\"}");
        idleFor(100);
        assertEquals("payFailed()", shadowOf(mall).getLastEvaluatedJavascript());
        // The pay answer goes only to the page that asked. The other tab has no evaluated script
        // at all.
        assertNull(shadowOf(web(CategoryFragment.class)).getLastEvaluatedJavascript());

        main.findViewById(R.id.rb_category).performClick();
        Html5WebView category = web(CategoryFragment.class);
        bridge(category).pay("{\"order\":\"A2\"}");
        idleFor(100);
        assertEquals("payFailed()", shadowOf(category).getLastEvaluatedJavascript());
    }

    /** A finger drags down from the top of the layout and lets go. */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px from the top and moves in 20 steps of 30 px, to y = 600, each
        // stamped y ms after the start. It lifts at 700 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /**
     * The end of the spinner's animation, which tells the refresh listener; Robolectric doesn't
     * draw, so the layout's listener is told here.
     */
    private static void spinnerSettles(SwipeRefreshLayout layout) throws Exception {
        // This reads the library's private field by name. If the field had another name,
        // getDeclaredField would throw NoSuchFieldException and fail the test.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** What a page reaches as window.android. */
    private static Html5WebView bridge(Html5WebView web) {
        // The web view registers itself as the interface, so the object stored under "android" is
        // cast back to Html5WebView.
        return (Html5WebView) shadowOf(web).getJavascriptInterface("android");
    }

    private Html5WebView web(Class<? extends Fragment> type) {
        // The first fragment of the given type is used. If none is attached, the test fails with
        // an AssertionError that names the type.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return find((ViewGroup) fragment.getView());
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Depth-first in child order, returning the first Html5WebView found, or null when the group
     * holds none.
     */
    private static Html5WebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Html5WebView) {
                return (Html5WebView) child;
            }
            if (child instanceof ViewGroup) {
                Html5WebView found = find((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
