/*
 * Drives the listening player screen through Robolectric. It opens a track from a hearing
 * directory, starts it, and checks the clock, the skip buttons, the parts list, the unit menu, the
 * return to the main screen and the reopened player. The other tests cover pause and resume, the
 * skip-step toggle, the seek bar, a prompt that mobile data raises only once, and where a track's
 * source comes from. Playback state is read from the static ShowMp3Activity.isPlaying and from the
 * position of the player that mp() returns. Positions are compared with a 100 ms tolerance,
 * because the clock keeps moving while the test waits.
 */
package com.telmera.homework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.activity.hearing.HearingInfoActivity;
import com.telmera.homework.activity.hearing.ShowMp3Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player. */
public class PlayerTest extends HearingTestBase {

    /**
     * Clicks the view and then calls waitUntil with a condition that is already true, the same
     * step the tests take after other clicks before they read state.
     */
    private static void tap(ShowMp3Activity player, int id) {
        player.findViewById(id).performClick();
        waitUntil(() -> true);
    }

    /**
     * Position in milliseconds of the player that mp() returns.
     */
    private static int position() {
        return mp().getCurrentPosition();
    }

    /** The player's clock runs on while the looper works: allow a few frames. */
    private static void assertNear(int expected, int actual) {
        // The ints widen to doubles, so the delta form of assertEquals is used. For example, an
        // expected 7000 accepts any value from 6900 to 7100.
        assertEquals(expected, actual, 100);
    }

    /**
     * Titles of the rows in the parts list, in row order.
     */
    private static List<String> parts(ShowMp3Activity player) {
        return rowTexts(player.findViewById(R.id.mRecyclerView), R.id.item_tv_title);
    }

    @Test
    public void player() {
        HearingInfoActivity info = openDirectory("101", "英语听力一年级上册");
        ShowMp3Activity player = openTrack(info, 1);
        assertEquals("1.1 Let's talk", text(player, R.id.item_unit_title));
        assertEquals(Arrays.asList("Part A", "Part B", "Part C"), parts(player));

        play(player);
        assertEquals(DataSource.toDataSource(url("track1.mp3")), source());
        // The total time label is checked against the same duration that the later tests compare
        // with the seek bar's maximum.
        assertEquals("1:00", text(player, R.id.txtAlltime));
        idleFor(2000);
        // The current time label follows the clock only when the screen updates it, so the test
        // waits for "0:02" rather than reading it right after idleFor.
        waitUntil(() -> text(player, R.id.txtCurrtime).equals("0:02"));

        int at = position();
        // The default step is 5 s. If the position is about 2000, next gives about 7000 and last
        // brings it back to about 2000.
        tap(player, R.id.item_iv_next);
        assertNear(at + 5000, position());
        tap(player, R.id.item_iv_last);
        assertNear(at, position());

        // a part: seeks to its start and is marked
        RecyclerView parts = player.findViewById(R.id.mRecyclerView);
        // Row 2 is "Part C", the third part. Its start is at 4000 ms.
        inRow(parts, 2, R.id.item_rootView).performClick();
        waitUntil(() -> true);
        assertNear(4000, position());
        // 0xffff0000 is opaque red, the colour that marks the selected part.
        assertEquals(0xffff0000, ((TextView) inRow(parts, 2, R.id.item_tv_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, inRow(parts, 2, R.id.item_iv_play).getVisibility());

        // the unit menu: switch to the next track
        tap(player, R.id.item_iv_menu);
        assertEquals(View.VISIBLE, player.findViewById(R.id.relUnitmenu).getVisibility());
        RecyclerView units = player.findViewById(R.id.mUnitRecyclerView);
        // The menu lists unit headings and tracks together, so row 2 is the track "1.2 Let's
        // learn" and not the second unit.
        assertEquals(Arrays.asList("Unit 1 Hello", "1.1 Let's talk", "1.2 Let's learn", "Unit 2 第三课", "Story time"),
                rowTexts(units, R.id.item_unit_title));
        inRow(units, 2, R.id.item_unit_rootView).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.relUnitmenu).getVisibility());
        assertEquals("1.2 Let's learn", text(player, R.id.item_unit_title));
        assertEquals(Arrays.asList("Words", "Chant"), parts(player));
        // Because the player was already playing, it goes on playing with the new track's source
        // and does not wait for another press.
        waitUntil(() -> ShowMp3Activity.isPlaying() && source().equals(DataSource.toDataSource(url("track2.mp3"))));

        // the small picture: back to the main screen, whose playing button reopens the same track
        tap(player, R.id.item_imageView_small);
        // The small picture opens MainActivity. There the fast-open button shows while a track is
        // loaded.
        MainActivity main = follow(player, MainActivity.class);
        View fast = main.findViewById(R.id.iv_fast_open);
        assertEquals(View.VISIBLE, fast.getVisibility());
        fast.performClick();
        ShowMp3Activity again = open(main, ShowMp3Activity.class);
        // The action string is compared exactly as the app sends it.
        assertEquals("FAST_LUNCH", again.getIntent().getAction());
        assertEquals("1.2 Let's learn", text(again, R.id.item_unit_title));
        // A checked play toggle on the reopened screen shows that playback carried over.
        assertTrue(((ToggleButton) again.findViewById(R.id.item_tb_play)).isChecked());
        assertEquals("1:00", text(again, R.id.txtAlltime));
    }

    /**
     * Checks pausing and resuming, the 3 s/5 s skip-step toggle with its clamp at the start, and a
     * seek-bar drag followed by the time label.
     */
    @Test
    public void pauseResumeGearAndSeekBar() {
        ShowMp3Activity player = openTrack(openDirectory("101", "英语听力一年级上册"), 1);
        play(player);
        idleFor(2000);
        // a pause keeps the place, and play goes on from it
        tap(player, R.id.item_tb_play);
        assertFalse(ShowMp3Activity.isPlaying());
        int at = position();
        idleFor(1000);
        // A second of idle time leaves the paused position unchanged. This is an exact comparison,
        // with no tolerance.
        assertEquals(at, position());
        play(player);
        assertNear(at, position());

        // the gear: steps of 3 s; back stops at the start
        ToggleButton gear = player.findViewById(R.id.item_iv_fast);
        tap(player, R.id.item_iv_fast);
        assertEquals("速度切换为:3秒", ShadowToast.getTextOfLatestToast());
        assertTrue(gear.isChecked());
        at = position();
        tap(player, R.id.item_iv_next);
        assertNear(at + 3000, position());
        tap(player, R.id.item_iv_last);
        // Two steps back from about 2000: the first gives about 2000 again (5000 − 3000), and the
        // second would give −1000 but stops at 0.
        tap(player, R.id.item_iv_last);
        assertNear(0, position());
        tap(player, R.id.item_iv_fast);
        assertEquals("速度切换为:5秒", ShadowToast.getTextOfLatestToast());
        assertFalse(gear.isChecked());

        // the seek bar: a drag moves the place, and the time follows
        SeekBar bar = player.findViewById(R.id.skbMusic);
        // The bar's maximum is the track duration, so its progress is in milliseconds.
        assertEquals(DURATION, bar.getMax());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // A one-element array lets the lambda count its calls, because a captured local must be
        // effectively final. The condition turns true on the fourth poll.
        int[] polls = {0};
        waitUntil(() -> ++polls[0] > 3); // a timer tick that began before the touch has ended
        bar.setProgress(30000);
        // Stopping the drag is what seeks: the player moves to the bar's 30000 ms.
        drag.onStopTrackingTouch(bar);
        waitUntil(() -> true);
        assertNear(30000, position());
        idleFor(1000);
        // 30000 ms plus 1000 ms of play is 31000 ms, which shows as "0:31".
        waitUntil(() -> text(player, R.id.txtCurrtime).equals("0:31"));
    }

    @Test
    public void mobileDataAsksOnce() {
        // The connection is set to mobile data before the track opens, so the first press on play
        // raises the data-use prompt.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        ShowMp3Activity player = openTrack(openDirectory("101", "英语听力一年级上册"), 1);
        ToggleButton play = player.findViewById(R.id.item_tb_play);
        play.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("流量使用提示", shadowOf(prompt).getTitle());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> true);
        assertFalse(ShowMp3Activity.isPlaying());
        // Declining leaves the player stopped and unchecks the toggle, so the button and the state
        // agree.
        assertFalse(play.isChecked());

        // a part tapped before consent plays from the part's start once confirmed
        inRow(player.findViewById(R.id.mRecyclerView), 2, R.id.item_rootView).performClick();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(ShowMp3Activity::isPlaying);
        assertNear(4000, position());
        tap(player, R.id.item_tb_play);
        play(player); // asked once
        // The latest dialog is still the one already answered, which shows that no new prompt
        // appeared after consent.
        assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void trackSources() throws Exception {
        HearingInfoActivity info = openDirectory("101", "英语听力一年级上册");
        // Rows after the Unit 2 heading appear only once it is expanded, so track row 5 exists
        // only after this tap.
        tapRow(info, 3); // Unit 2 opens
        // a track whose URL does not answer 200 does not play
        ShowMp3Activity player = openTrack(info, 5);
        assertEquals("2.2 Listen and say", text(player, R.id.item_unit_title));
        // The background image is visible on this screen before playback is tried.
        assertEquals(View.VISIBLE, player.findViewById(R.id.ivBackground).getVisibility());
        player.findViewById(R.id.item_tb_play).performClick();
        waitUntil(() -> "网络文件不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShowMp3Activity.isPlaying());
        assertFalse(((ToggleButton) player.findViewById(R.id.item_tb_play)).isChecked());

        // a downloaded track plays from its file
        File file = new File(app.getExternalFilesDir("Download"), "track1.mp3");
        Files.copy(new File("stubs/server/data/files/track1.mp3").toPath(), file.toPath());
        // Robolectric's media player shadow accepts a data source only after addMediaInfo has
        // registered it. This gives the copied file the track's DURATION and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        play(openTrack(info, 1));
        // Track 1 now plays from the local file path rather than from its URL, because a file with
        // the track's name is in the Download folder.
        assertEquals(DataSource.toDataSource(file.getPath()), source());
    }
}
