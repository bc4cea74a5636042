package com.telmera.homework;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telmera.homework.activity.Html5WebView;
import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.base.CustomSwipeRefreshLayout;
import com.telmera.homework.fragment.CategoryFragment;
import com.telmera.homework.fragment.MallFragment;
import com.telmera.homework.fragment.MineFragment;
import com.telmera.homework.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: the web tabs (mall, category, mine), their pull to refresh, re-tap home and the page bridge.
 */
public class WebTabsTest extends AppTestBase {
    private static final String MALL = "http://portal.example/?client=app";
    private static final String CATEGORY = "http://app.example/mobile/class-select/?client=app";
    private static final String MINE = "http://portal.example/mobile/customer/account/?client=app";

    private MainActivity main;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> true);
    }

    @Test
    public void tabsLoadTheirPages() {
        ViewPager pager = main.findViewById(R.id.viewPager);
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
    public void pullRefreshesOnlyAtTheTop() {
        Html5WebView web = web(MallFragment.class);
        CustomSwipeRefreshLayout layout = (CustomSwipeRefreshLayout) web.getParent();
        System.out.println("layout " + layout.getWidth() + "x" + layout.getHeight() + " shown " + layout.isShown());

        final int[] draws = {0};
        layout.getViewTreeObserver().addOnDrawListener(() -> draws[0]++);
        layout.invalidate();
        idleFor(100);
        System.out.println("draws " + draws[0]);
        web.scrollTo(0, 300);
        pull(layout);
        assertEquals(0, shadowOf(web).getReloadInvocations());
        assertFalse(layout.isRefreshing());

        web.scrollTo(0, 0);
        pull(layout);
        assertTrue(layout.isRefreshing());
        System.out.println("draws " + draws[0]);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // the page has loaded: the spinner stops
        shadowOf(web).getWebViewClient().onPageFinished(web, MALL);
        assertFalse(layout.isRefreshing());
    }

    private void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        idleFor(1000);
    }

    private Html5WebView web(Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return find((ViewGroup) fragment.getView());
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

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
