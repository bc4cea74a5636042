/*
 * Checks the four rows of the mine tab's menu, in order, and the screen or Intent that each tap
 * starts.
 */
package com.telmera.homework;

import android.content.Intent;
import android.net.Uri;

import com.telmera.homework.activity.mine.FaqActivity;
import com.telmera.homework.activity.mine.FeedbackActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mine menu rows: FAQ, share the app, feedback, call the service.
 */
public class MineMenuTest extends MineTestBase {

    @Test
    public void rowsOpenFaqShareFeedbackAndCall() {
        // The titles must appear in this order, because the taps below rely on these positions.
        assertEquals(Arrays.asList("常见问题", "分享应用", "意见反馈", "联系客服"), shownTexts(menu()));

        tapRow(0);
        assertEquals(FaqActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tapRow(1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps a send Intent in a chooser, and the text sent must include the portal
        // address.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://portal.example"));

        tapRow(2);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tapRow(3);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The last row dials the service number.
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
    }
}
