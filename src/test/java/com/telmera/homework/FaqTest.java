/*
 * Opens the FAQ from the first row of the mine menu and checks its expandable list against the
 * faq_questions and faq_answers arrays. Only the first question starts open, a tap toggles a
 * question and its arrow icon, and the bottom text starts a dial intent.
 */
package com.telmera.homework;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.telmera.homework.activity.mine.FaqActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The FAQ, opened from the mine menu: questions from the app's own data, the first open,
 * a tap opens or closes one; the online-service link calls the service.
 */
public class FaqTest extends MineTestBase {

    @Test
    public void questionsOpenAndCloseAndOnlineServiceCalls() {
        tapRow(0);
        FaqActivity faq = follow(main, FaqActivity.class);
        RecyclerView list = faq.findViewById(R.id.recyclerView);
        String[] q = faq.getResources().getStringArray(R.array.faq_questions);
        String[] a = faq.getResources().getStringArray(R.array.faq_answers);
        assertEquals(5, q.length);

        // An open question i has answer i right after it, so six rows show when one question is
        // open.
        assertEquals(Arrays.asList(q[0], a[0], q[1], q[2], q[3], q[4]), shownTexts(list));
        assertEquals(R.drawable.arrow_open, arrow(list, 0));
        assertEquals(R.drawable.arrow_close, arrow(list, 2));

        tap(list, 0);
        assertEquals(Arrays.asList(q), shownTexts(list));
        assertEquals(R.drawable.arrow_close, arrow(list, 0));

        tap(list, 2);
        // With question 0 closed, adapter position 2 is q[2]; opening it puts a[2] at position 3.
        assertEquals(Arrays.asList(q[0], q[1], q[2], a[2], q[3], q[4]), shownTexts(list));
        assertEquals(R.drawable.arrow_open, arrow(list, 2));

        faq.findViewById(R.id.textView).performClick();
        Intent dial = shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
    }

    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitUntil(() -> true);
    }

    private static int arrow(RecyclerView list, int position) {
        ImageView arrow = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_imageView);
        // The arrow is identified by the resource its drawable was created from.
        return shadowOf(arrow.getDrawable()).getCreatedFromResId();
    }
}
