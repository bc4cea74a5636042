/*
 * Checks a listening book's directory screen: its title and rows, units that fold and unfold, and
 * tracks that open the player. It also covers the header that remembers the last played track and
 * rows that change their playing mark when the track changes inside the player. Last, it checks
 * that download-all does nothing when the directory request fails. The helpers such as openBook,
 * openTrack, play, comeBack and marked are inherited.
 */
package com.telmera.homework;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ToggleButton;

import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.activity.hearing.HearingInfoActivity;
import com.telmera.homework.activity.hearing.ShowMp3Activity;
import com.telmera.homework.utils.DataPool;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A listening book's directory. */
public class HearingInfoTest extends HearingTestBase {

    @Test
    public void directory() {
        MainActivity main = openHearingTab(":");
        HearingInfoActivity info = openBook(main, 0);
        assertEquals("英语听力一年级上册", text(info, R.id.textView));
        // Unit 1 starts open with its two tracks; Unit 2 starts closed.
        assertEquals(Arrays.asList("Unit 1 Hello", "1.1 Let's talk", "1.2 Let's learn", "Unit 2 第三课", "Story time"),
                rows(info));
        // Before anything has been played, the header shows the auto-history view and hides the
        // track name.
        assertEquals(View.VISIBLE, info.findViewById(R.id.item_tv_auto_history).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.item_textView).getVisibility());

        // a unit closes and opens
        tapRow(info, 0);
        assertEquals(Arrays.asList("Unit 1 Hello", "Unit 2 第三课", "Story time"), rows(info));
        // With Unit 1 closed, Unit 2 is now row 1; opening it inserts its two tracks after it.
        tapRow(info, 1);
        assertEquals(Arrays.asList("Unit 1 Hello", "Unit 2 第三课", "2.1 第三课", "2.2 Listen and say", "Story time"),
                rows(info));

        // a track opens the player on it
        ShowMp3Activity player = openTrack(info, 2);
        assertEquals("2.1 第三课", text(player, R.id.item_unit_title));
        play(player);
        comeBack(info);
        assertTrue(marked(info, 2));
        // Row 4, Story time, is not marked.
        assertFalse(marked(info, 4));

        // the header shows the last played track and reopens it
        assertEquals("2.1 第三课", text(info, R.id.item_textView));
        assertEquals(View.VISIBLE, info.findViewById(R.id.item_tv_history).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.item_tv_auto_history).getVisibility());
        info.findViewById(R.id.item_textView).performClick();
        ShowMp3Activity again = open(info, ShowMp3Activity.class);
        // Reopening from the header uses the FAST_LUNCH action, and the player must already be
        // playing that track.
        assertEquals("FAST_LUNCH", again.getIntent().getAction());
        assertEquals("2.1 第三课", text(again, R.id.item_unit_title));
        assertTrue(((ToggleButton) again.findViewById(R.id.item_tb_play)).isChecked());
    }

    @Test
    public void trackSwitchedInPlayerRestylesRows() {
        HearingInfoActivity info = openDirectory("101", "英语听力一年级上册");
        play(openTrack(info, 1));
        comeBack(info);
        assertTrue(marked(info, 1));

        info.findViewById(R.id.item_imageView).performClick();
        ShowMp3Activity player = open(info, ShowMp3Activity.class);
        player.findViewById(R.id.item_iv_menu).performClick();
        // Picking row 2 in the player's unit list switches track. Directory row 1 loses its mark
        // at once, and row 2 shows it after coming back.
        inRow((RecyclerView) player.findViewById(R.id.mUnitRecyclerView), 2, R.id.item_unit_rootView).performClick();
        waitUntil(ShowMp3Activity::isPlaying);
        assertFalse(marked(info, 1));
        comeBack(info);
        assertTrue(marked(info, 2));
    }

    @Test
    public void downloadAllWithoutDirectoryDoesNothing() {
        // the stand-in answers an error for a book that has no directory
        HearingInfoActivity info = startDirectory("199", "没有目录的书");
        // Waits for the activity to log 出错 for the failed directory load before tapping.
        waitUntil(() -> ShadowLog.getLogsForTag("HearingInfoActivity").stream().anyMatch(l -> "出错".equals(l.msg)));
        info.findViewById(R.id.imageViewDLALL).performClick();
        // Nothing is queued and no download service is started.
        assertTrue(DataPool.downloadingHearingInfos.isEmpty());
        assertNull(shadowOf(app).peekNextStartedService());
    }
}
