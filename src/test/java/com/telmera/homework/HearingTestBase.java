package com.telmera.homework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.activity.hearing.HearingInfoActivity;
import com.telmera.homework.activity.hearing.ShowMp3Activity;
import com.telmera.homework.fragment.HearingFragment;
import com.telmera.homework.utils.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The listening tab of MainActivity, a book's directory and the player. */
public abstract class HearingTestBase extends AppTestBase {
    /** The length of every served track, in ms. */
    protected static final int DURATION = 60000;

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void resetShared() {
        // The player, the download queues, the mobile-data consent and EventBus are static.
        resetPlayer();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        resetDownloads();
        // The host's part: what the device's media framework knows of the served tracks.
        for (String name : new String[]{"track1.mp3", "track2.mp3", "story.mp3", "第三课.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(name)),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
    }

    @After
    public void closeScreens() {
        // Leaving the player stops its timer; its static state must not reach other tests.
        for (ActivityController<? extends Activity> c : screens) {
            c.pause().stop().destroy();
        }
        resetPlayer();
    }

    private static void resetPlayer() {
        ReflectionHelpers.setStaticField(ShowMp3Activity.class, "mMediaPlayer", null);
        ReflectionHelpers.setStaticField(ShowMp3Activity.class, "mInfoBean", null);
        ReflectionHelpers.setStaticField(ShowMp3Activity.class, "isPlayed", false);
        ReflectionHelpers.setStaticField(ShowMp3Activity.class, "unitIndex", -1);
    }

    protected static String url(String file) {
        return UrlUtils.encodeUrlWithChinese(System.getProperty("homework.server") + "files/" + file);
    }

    /** MainActivity on the listening tab, these grades chosen before. */
    protected MainActivity openHearingTab(String grades) {
        chooseGrades(grades);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_hearing).performClick();
        waitUntil(() -> bookNames(main).size() > 0);
        return main;
    }

    protected static View tabView(MainActivity main, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HearingFragment) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no listening tab");
    }

    protected static List<String> bookNames(MainActivity main) {
        return rowTexts((RecyclerView) tabView(main, R.id.recyclerView_main), R.id.book_textView);
    }

    protected static RecyclerView historyList(MainActivity main) {
        return (RecyclerView) tabView(main, R.id.recyclerView);
    }

    /** The view with this id in the row at this adapter position. */
    protected static View inRow(RecyclerView list, int position, int id) {
        frame();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView.findViewById(id);
    }

    /** Taps the book at this place of the main grid (under its header) and opens its directory. */
    protected HearingInfoActivity openBook(MainActivity main, int index) {
        inRow((RecyclerView) tabView(main, R.id.recyclerView_main), index + 1, R.id.item_rootView).performClick();
        return directory(open(main, HearingInfoActivity.class));
    }

    /** The directory of a book, started with the Intent that the listening tab builds. */
    protected HearingInfoActivity openDirectory(String id, String name) {
        return directory(startDirectory(id, name));
    }

    /** The same, before its list has arrived. */
    protected HearingInfoActivity startDirectory(String id, String name) {
        Intent intent = new Intent(app, HearingInfoActivity.class);
        intent.putExtra("BOOK_INFO_ID", id);
        intent.putExtra("BOOK_INFO_NAME", name);
        return start(intent, HearingInfoActivity.class);
    }

    private static HearingInfoActivity directory(HearingInfoActivity info) {
        waitUntil(() -> list(info).getAdapter() != null);
        return info;
    }

    /** Starts the screen that this one asked for, as the system would (like follow, keeping its controller). */
    protected <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(next, expected);
    }

    private <T extends Activity> T start(Intent intent, Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The screen shows again after the one opened from it has closed. */
    protected void comeBack(Activity screen) {
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get() == screen) {
                c.pause().stop().restart().resume();
            }
        }
    }

    protected static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.recyclerView);
    }

    /** The directory's rows: units and tracks. */
    protected static List<String> rows(HearingInfoActivity info) {
        frame();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list(info).getChildCount(); i++) {
            View row = list(info).getChildAt(i);
            TextView t = row.findViewById(R.id.item_title);
            texts.add((t != null ? t : (TextView) row.findViewById(R.id.item_tv_title)).getText().toString());
        }
        return texts;
    }

    /** Taps the row at this position of the directory. */
    protected static void tapRow(HearingInfoActivity info, int row) {
        frame();
        list(info).findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** True when the track row at this position shows as the current one (red title). */
    protected static boolean marked(HearingInfoActivity info, int row) {
        return ((TextView) inRow(list(info), row, R.id.item_tv_title)).getCurrentTextColor() == Color.RED;
    }

    /** Taps the track row at this position of the directory and opens the player on it. */
    protected ShowMp3Activity openTrack(HearingInfoActivity info, int row) {
        inRow(list(info), row, R.id.item_rootView).performClick();
        return open(info, ShowMp3Activity.class);
    }

    protected static MediaPlayer mp() {
        return ReflectionHelpers.getStaticField(ShowMp3Activity.class, "mMediaPlayer");
    }

    protected static DataSource source() {
        return ((ShadowMediaPlayer) Shadow.extract(mp())).getDataSource();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps play and waits until it plays (the URL is checked off the main thread). */
    protected static void play(ShowMp3Activity player) {
        player.findViewById(R.id.item_tb_play).performClick();
        waitUntil(ShowMp3Activity::isPlaying);
    }
}
