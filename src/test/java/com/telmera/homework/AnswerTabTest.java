/*
 * Drives the answer tab of MainActivity with grades 5:19 chosen, a list of seven books loaded page
 * by page. The tests check that scrolling to the bottom loads the next page and stops at the last
 * one, and that pull-to-refresh goes back to page 1. They check that a failed load leaves the list
 * as it was and the same page is asked for again. They also check that the history keeps the six
 * latest opened books newest first, survives a new MainActivity and can be emptied in delete mode.
 * The helpers reach views inside AnswerFragment through tabView and let the main looper run so
 * that server answers and timers land.
 */
package com.telmera.homework;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.activity.answer.AnswerInfoActivity;
import com.telmera.homework.manager.APIManager;
import com.telmera.homework.manager.MyApplication;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The answer tab — books of the chosen grades, paging, pull to refresh, history. */
public class AnswerTabTest extends AnswerTestBase {

    /** Grade 5, term 19 has seven answer books; the stand-in pages them by six. */
    private static final List<String> PAGE_1 = Arrays.asList("语文同步练习", "数学口算天天练", "英语课课练",
            "数学同步练习", "语文阅读训练", "科学探究");

    /**
     * Scrolls to the top first and then to the full content height, so the ScrollView reports a
     * scroll change even when it already sat at the bottom; View.scrollTo does nothing when the
     * position is unchanged. The final second of looper time lets the tab's scroll handling and
     * timers run.
     */
    private static void scrollToBottom(MainActivity main) {
        ScrollView scroll = (ScrollView) tabView(main, R.id.scrollView);
        frame();
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        idleFor(1000);
    }

    /**
     * Calls the SwipeRefreshLayout's registered refresh listener directly, read from its private
     * mListener field, instead of playing a drag gesture.
     */
    private static void pullDown(MainActivity main) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) tabView(main, R.id.srlayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        idleFor(1000);
    }

    /**
     * Id 0 makes tabView return the fragment's root view, so this collects every visible text on
     * the tab.
     */
    private static List<String> shown(MainActivity main) {
        return shownTexts(tabView(main, 0));
    }

    /** Taps a book of the main grid: its answer list is asked for. */
    private static void tapBook(MainActivity main, int index) {
        // Position index+1 skips the header row at position 0. getNextStartedActivity takes the
        // Intent off the queue without starting the screen, so each tap is checked on its own.
        inRow((RecyclerView) tabView(main, R.id.recyclerView_main), index + 1, R.id.item_rootView).performClick();
        assertEquals(AnswerInfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answerTab() {
        MainActivity main = openAnswerTab("5:19");
        // The empty-history text shows before any book is opened.
        assertTrue(shown(main).contains("还没有查看过的答案"));
        assertEquals(PAGE_1, bookNames(main));
        assertEquals("加载更多", footer(main));

        // Reaching the bottom loads page 2, which holds only the seventh book, and the footer
        // switches to the last-page text.
        scrollToBottom(main);
        waitUntil(() -> bookNames(main).size() == 7);
        assertEquals("书法练习", bookNames(main).get(6));
        assertEquals("没有更多数据", footer(main));
        // At the last page a further scroll asks for nothing more.
        scrollToBottom(main);
        // A condition that already holds just runs the main looper once, giving any request the
        // chance to add rows before the count is checked.
        waitUntil(() -> true);
        assertEquals(7, bookNames(main).size());

        // A refresh drops page 2 and shows page 1 again with the load-more footer.
        pullDown(main);
        waitUntil(() -> bookNames(main).size() == 6);
        assertEquals("加载更多", footer(main));

        // Index 2 is the third book. Opening it shows its title on the answer screen, adds it to
        // the history and hides the empty-history text.
        AnswerInfoActivity info = openBook(main, 2);
        assertEquals("英语课课练一年级上册", ((TextView) info.findViewById(R.id.textView)).getText().toString());
        assertEquals(Arrays.asList("英语课课练"), historyNames(main));
        assertFalse(shown(main).contains("还没有查看过的答案"));
        // Paging starts again from page 1.
        scrollToBottom(main);
        waitUntil(() -> bookNames(main).size() == 7);
    }

    @Test
    public void aFailureAsksToPullDownAndTheSamePageIsAskedAgain() throws Exception {
        MainActivity main = openAnswerTab("5:19");
        // The working client is kept so it can be put back later; useServer replaces
        // MyApplication.mAPiManager by running the app's onCreate again.
        APIManager server = MyApplication.mAPiManager;
        // Closing a ServerSocket bound to port 0 leaves a local port with nothing listening, so
        // the rebuilt client's calls are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        useServer("http://127.0.0.1:" + closed.getLocalPort() + "/");
        scrollToBottom(main);
        // A failed load shows the pull-to-refresh prompt in the footer and keeps page 1's six
        // books.
        waitUntil(() -> "请下拉刷新".equals(footer(main)));
        assertEquals(PAGE_1, bookNames(main));
        // so does an HTTP error
        serverAnswersErrors();
        scrollToBottom(main);
        waitUntil(() -> "请下拉刷新".equals(footer(main)));

        // With the working client back, the same scroll asks for page 2 again and gets the seventh
        // book, so the failures did not move the page count on.
        MyApplication.mAPiManager = server;
        scrollToBottom(main);
        waitUntil(() -> bookNames(main).size() == 7);
        assertEquals("书法练习", bookNames(main).get(6));
        assertEquals("没有更多数据", footer(main));
    }

    @Test
    public void historyKeepsTheSixLatestFirstAcrossRestarts() {
        MainActivity main = openAnswerTab("5:19");
        scrollToBottom(main);
        waitUntil(() -> bookNames(main).size() == 7);
        // Taps books 0 to 6 in order. The history keeps the last six, newest first, so the first
        // book tapped, index 0, falls out.
        for (int i = 0; i < 7; i++) {
            tapBook(main, i);
        }
        assertEquals(Arrays.asList("书法练习", "科学探究", "语文阅读训练", "数学同步练习", "英语课课练", "数学口算天天练"),
                historyNames(main));
        // A book already in the history moves to the front, once.
        tapBook(main, 4);
        // So does one opened from the history itself.
        inRow((RecyclerView) tabView(main, R.id.recyclerView), 5, R.id.item_rootView).performClick();
        assertEquals(AnswerInfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Trace: tapping index 4 put 语文阅读训练 first. History position 5, one below the history
        // header, was then 英语课课练, which moved ahead of it. The size stays six with no duplicate.
        List<String> history = Arrays.asList("英语课课练", "语文阅读训练", "书法练习", "科学探究", "数学同步练习", "数学口算天天练");
        assertEquals(history, historyNames(main));

        // A fresh MainActivity reads the same order back, so the history is stored, not only kept
        // in memory.
        MainActivity again = openAnswerTab("5:19");
        assertEquals(history, historyNames(again));
    }

    @Test
    public void deleteModeRemovesBooksUntilTheHistoryIsEmpty() {
        MainActivity main = openAnswerTab("5:19");
        tapBook(main, 0);
        tapBook(main, 1);
        RecyclerView history = (RecyclerView) tabView(main, R.id.recyclerView);
        // After tapping books 0 and 1, the history is 数学口算天天练 then 语文同步练习. Position 1, just below
        // the header, is the newest entry, and its delete button stays hidden until delete mode is
        // on.
        assertEquals(View.INVISIBLE, inRow(history, 1, R.id.item_delete).getVisibility());

        ToggleButton toggle = (ToggleButton) tabView(main, R.id.toggleButton);
        // Checking the toggle turns on delete mode and shows the delete buttons.
        toggle.performClick();
        assertEquals(View.VISIBLE, inRow(history, 1, R.id.item_delete).getVisibility());
        // Deleting position 1 removes 数学口算天天练 and leaves 语文同步练习. Delete mode stays on while
        // entries remain.
        inRow(history, 1, R.id.item_delete).performClick();
        assertEquals(Arrays.asList("语文同步练习"), historyNames(main));
        assertTrue(toggle.isChecked());

        // Deleting the last entry empties the history, brings back the empty-history text and
        // unchecks the toggle. A new MainActivity also finds it empty, so the removal is stored.
        inRow(history, 1, R.id.item_delete).performClick();
        assertEquals(Arrays.asList(), historyNames(main));
        assertTrue(shown(main).contains("还没有查看过的答案"));
        assertFalse(toggle.isChecked());
        assertEquals(Arrays.asList(), historyNames(openAnswerTab("5:19")));
    }
}
