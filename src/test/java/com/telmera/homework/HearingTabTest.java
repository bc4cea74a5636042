/*
 * Checks the listening tab of MainActivity. The banner's two slides turn and open their link, and
 * the book list loads a second page on scroll and returns to one page on refresh. An HTTP error
 * leaves the footer asking for a pull, and the same page then loads later. The reading history is
 * ordered newest first, kept across a new start, and marks the book that is playing. The private
 * helpers read the history names and footer text and force a scroll to the bottom.
 */
package com.telmera.homework;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmera.homework.activity.Html5Activity;
import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.activity.hearing.HearingInfoActivity;
import com.telmera.homework.activity.hearing.ShowMp3Activity;
import com.telmera.homework.manager.APIManager;
import com.telmera.homework.manager.MyApplication;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The listening tab. */
public class HearingTabTest extends HearingTestBase {

    private static List<String> historyNames(MainActivity main) {
        return rowTexts(historyList(main), R.id.book_textView);
    }

    private static String footer(MainActivity main) {
        return ((TextView) tabView(main, R.id.txtFootView)).getText().toString();
    }

    private static void scrollToEnd(MainActivity main) {
        ScrollView scroll = (ScrollView) tabView(main, R.id.scrollView);
        // Scrolling to 0 first makes the jump to the bottom a real change of position, so scroll
        // listeners fire even if the view was already at the end.
        scroll.scrollTo(0, 0);
        // The bottom is the height of the scroll view's single child.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        idleFor(1000);
    }

    /** The index of the banner page that shows. */
    private static int shownSlide(ViewGroup pages) {
        // Returns the first visible child, or -1 if none is visible.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void hearingTab() {
        MainActivity main = openHearingTab(":");
        // the banner: the two slides, turning every 3 s; a tap opens the shown slide's link
        ViewGroup pages = (ViewGroup) ((ViewGroup) tabView(main, R.id.convenientBanner)).getChildAt(0);
        waitUntil(() -> pages.getChildCount() == 2);
        assertEquals(0, shownSlide(pages));
        // 3.5 s is past one 3 s turn but short of a second one, so slide 1 shows.
        idleFor(3500);
        assertEquals(1, shownSlide(pages));
        pages.getChildAt(1).performClick();
        Html5Activity web = follow(main, Html5Activity.class);
        // The slide's link is a path under the homework.server address.
        assertEquals(System.getProperty("homework.server") + "files/slide2.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.findViewById(R.id.iv_left_button).performClick();
        assertTrue(web.isFinishing());

        // the books: two pages of listening books, then pull to refresh goes back to the first
        assertEquals(6, bookNames(main).size());
        assertEquals("加载更多", footer(main));
        scrollToEnd(main);
        waitUntil(() -> bookNames(main).size() == 7);
        assertEquals("没有更多数据", footer(main));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) tabView(main, R.id.srlayout);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        idleFor(1000);
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals(6, bookNames(main).size());
        assertEquals("加载更多", footer(main));

        // opening books: their directories, and the history, newest first, kept for the next start
        HearingInfoActivity info = openBook(main, 1);
        assertEquals("语文朗读一年级上册", text(info, R.id.textView));
        info = openBook(main, 0);
        assertEquals("英语听力一年级上册", text(info, R.id.textView));
        // The history lists the last opened book first.
        assertEquals(Arrays.asList("英语听力", "语文朗读"), historyNames(main));
        MainActivity next = openHearingTab(":");
        assertEquals(Arrays.asList("英语听力", "语文朗读"), historyNames(next));
        // a book from the history opens its directory too
        inRow(historyList(next), 2, R.id.item_rootView).performClick();
        assertEquals("语文朗读一年级上册", text(follow(next, HearingInfoActivity.class), R.id.textView));
    }

    @Test
    public void anHttpErrorAsksToPullDownAndTheSamePageIsAskedAgain() {
        MainActivity main = openHearingTab(":");
        // The current manager is saved so it can be assigned back once the error case has been
        // checked.
        APIManager server = MyApplication.mAPiManager;
        serverAnswersErrors();
        scrollToEnd(main);
        waitUntil(() -> "请下拉刷新".equals(footer(main)));
        // The failed page adds nothing, and the first six books stay.
        assertEquals(6, bookNames(main).size());

        MyApplication.mAPiManager = server;
        scrollToEnd(main);
        // The same second page is asked for again and brings the seventh book.
        waitUntil(() -> bookNames(main).size() == 7);
        assertEquals("没有更多数据", footer(main));
    }

    @Test
    public void playingBookIsMarkedInHistory() {
        MainActivity main = openHearingTab(":");
        openBook(main, 1);
        HearingInfoActivity info = openBook(main, 0);
        ShowMp3Activity player = openTrack(info, 1);
        play(player);
        // The small image leads back to MainActivity, where the listening tab is selected again.
        player.findViewById(R.id.item_imageView_small).performClick();
        MainActivity back = follow(player, MainActivity.class);
        back.findViewById(R.id.rb_hearing).performClick();
        RecyclerView history = historyList(back);
        assertEquals(Arrays.asList("英语听力", "语文朗读"), historyNames(back));
        // The playing book, 英语听力 in row 1, is drawn in #FF4733 with its playing icon visible; the
        // other book stays black with the icon invisible.
        assertEquals(Color.parseColor("#FF4733"), ((TextView) inRow(history, 1, R.id.book_textView)).getCurrentTextColor());
        assertEquals(View.VISIBLE, inRow(history, 1, R.id.book_isplay).getVisibility());
        assertEquals(Color.BLACK, ((TextView) inRow(history, 2, R.id.book_textView)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, inRow(history, 2, R.id.book_isplay).getVisibility());

        // paused: no longer marked
        back.findViewById(R.id.iv_fast_open).performClick();
        ShowMp3Activity again = open(back, ShowMp3Activity.class);
        again.findViewById(R.id.item_tb_play).performClick();
        assertFalse(ShowMp3Activity.isPlaying());
        again.findViewById(R.id.item_imageView_small).performClick();
        MainActivity last = follow(again, MainActivity.class);
        last.findViewById(R.id.rb_hearing).performClick();
        // Once paused, the book's row is drawn like any other.
        assertEquals(Color.BLACK, ((TextView) inRow(historyList(last), 1, R.id.book_textView)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, inRow(historyList(last), 1, R.id.book_isplay).getVisibility());
    }
}
