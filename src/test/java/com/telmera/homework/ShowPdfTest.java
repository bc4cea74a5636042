/*
 * Tests the PDF reader that opens from a row of an answer book. The page view's text gives the
 * file name and "page / count", and the mark button's drawable resource shows whether the current
 * page is the bookmark. The tests turn pages with a synthetic upward swipe, set and clear the
 * bookmark, jump to it, share, and close. They also show that each answer keeps its own bookmark
 * between openings.
 */
package com.telmera.homework;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmera.homework.activity.answer.AnswerInfoActivity;
import com.telmera.homework.activity.answer.ShowPdfActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PDF reader — show, bookmark toggle, jump to the bookmark, share, back. */
public class ShowPdfTest extends AnswerTestBase {

    private static ShowPdfActivity open(AnswerInfoActivity info, int row) {
        inRow(answerList(info), row, R.id.item_rootView).performClick();
        // The row click starts ShowPdfActivity. follow then returns the activity that was started.
        return follow(info, ShowPdfActivity.class);
    }

    private static String page(ShowPdfActivity reader) {
        return ((TextView) reader.findViewById(R.id.pdfView)).getText().toString();
    }

    private static int markIcon(ShowPdfActivity reader) {
        // The resource id the mark icon was created from. icon_add_label means the current page is
        // not the bookmark, and icon_minus_label means it is.
        return shadowOf(((ImageView) reader.findViewById(R.id.iv_right_mask)).getDrawable()).getCreatedFromResId();
    }

    /** Drags the page up: the next page. */
    private static void swipeUp(ShowPdfActivity reader) {
        View pdf = reader.findViewById(R.id.pdfView);
        long now = SystemClock.uptimeMillis();
        // A finger goes down at y = 300 and lifts at y = 100 100 ms later, with no move events
        // between. That 200 px upward fling turns to the next page.
        pdf.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pdf.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void reader() throws Exception {
        AnswerInfoActivity info = openFirstBook("unit1.pdf");
        ShowPdfActivity reader = open(info, 0);
        assertEquals("第一单元答案", ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("unit1.pdf\n1 / 3", page(reader));
        assertEquals(R.drawable.icon_add_label, markIcon(reader));

        swipeUp(reader);
        assertEquals("unit1.pdf\n2 / 3", page(reader));
        // Marks page 2. The icon changes to the remove form.
        reader.findViewById(R.id.iv_right_mask).performClick();
        assertEquals(R.drawable.icon_minus_label, markIcon(reader));
        swipeUp(reader);
        assertEquals(R.drawable.icon_add_label, markIcon(reader));
        // The skip button jumps from page 3 back to the bookmarked page 2, and the icon shows the
        // mark again.
        reader.findViewById(R.id.iv_right_skip).performClick();
        assertEquals("unit1.pdf\n2 / 3", page(reader));
        assertEquals(R.drawable.icon_minus_label, markIcon(reader));

        reader.findViewById(R.id.iv_right_share).performClick();
        // The share is started wrapped in a chooser, so the real ACTION_SEND intent is the
        // chooser's EXTRA_INTENT.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/files/unit1.pdf"));
        // nobody picked a platform yet: no hint to install one
        assertNull(ShadowToast.getLatestToast());

        reader.findViewById(R.id.iv_left_button).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void theBookmarkIsKeptPerAnswerAndCleared() throws Exception {
        AnswerInfoActivity info = openFirstBook("unit1.pdf", "第三单元.pdf");
        ShowPdfActivity reader = open(info, 0);
        swipeUp(reader);
        swipeUp(reader);
        // The bookmark is put on page 3 of this answer. Then the reader closes.
        reader.findViewById(R.id.iv_right_mask).performClick();
        reader.findViewById(R.id.iv_left_button).performClick();

        // Another answer has no bookmark of its own.
        ShowPdfActivity other = open(info, 3);
        assertEquals("第三单元.pdf\n1 / 2", page(other));
        other.findViewById(R.id.iv_right_skip).performClick();
        // With no bookmark of its own, the skip button leaves this answer on page 1.
        assertEquals("第三单元.pdf\n1 / 2", page(other));

        reader = open(info, 0);
        // Reopening starts on page 1 and not on the bookmark, so the icon shows add until the
        // reader skips there.
        assertEquals("unit1.pdf\n1 / 3", page(reader));
        assertEquals(R.drawable.icon_add_label, markIcon(reader));
        reader.findViewById(R.id.iv_right_skip).performClick();
        assertEquals("unit1.pdf\n3 / 3", page(reader));
        // On the bookmark's page the mark button clears it.
        reader.findViewById(R.id.iv_right_mask).performClick();
        assertEquals(R.drawable.icon_add_label, markIcon(reader));

        reader = open(info, 0);
        reader.findViewById(R.id.iv_right_skip).performClick();
        // After the clear and a reopen, skip has nowhere to go and the reader stays on page 1.
        assertEquals("unit1.pdf\n1 / 3", page(reader));
    }
}
